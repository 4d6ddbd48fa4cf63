/*
 * Static helpers over one SharedPreferences file: typed getters and setters, object storage
 * through Java serialization plus Base64, and the lifecycle of the user settings. loadUserSetting
 * copies the stored settings into LUserSetting's static fields. Registering the shared
 * SharedChangeListener keeps those fields current as later commits land, and resetUserSetting
 * writes the defaults back. Each method accepts a null Context, and most catch exceptions and
 * print them, so failures come back as false, zero, an empty string or null. Each setter uses
 * commit(), so each write finishes on the calling thread.
 */
package com.valrarix.live.live2d.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.valrarix.live.live2d.LUserSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.Contract;

/**
 * <p>SharedPerferences管理类</p>
 */

public class SharedPreManager {

    /**
     * Name of the single preferences file that every method opens in mode 0
     * (Context.MODE_PRIVATE), so all keys written through this class share one namespace.
     */
    final static String DATABASE = "Database";

    /**
     * Single listener instance. Unregistering must pass the same object that was registered. The
     * static field also keeps it strongly reachable, because SharedPreferences holds its listeners
     * only weakly.
     */
    private static SharedChangeListener sharedChangeListener = new SharedChangeListener();

    /**
     * Reads each setting into LUserSetting, using the default given for any missing key; a null
     * context leaves the fields as they were. Call this before relying on the fields, because the
     * listener only reports later writes.
     */
    public static void loadUserSetting(Context mContext) {
        try {

            if (null != mContext) {
                SharedPreferences settings = mContext.getSharedPreferences(DATABASE, 0);

                LUserSetting.jsSystemInfo = settings.getBoolean("JSSystemInfo", true);
                LUserSetting.openShake = settings.getBoolean("openshake", true);
                LUserSetting.openDrag = settings.getBoolean("opendrag", true);
                LUserSetting.openSound = settings.getBoolean("opensound", true);
                LUserSetting.openTouch = settings.getBoolean("opentouch", true);
                LUserSetting.showModel = settings.getBoolean("showmodel", true);
                LUserSetting.showTxt = settings.getBoolean("showtxt", true);
                // Missing model and background keys fall back to "qiyana" and "back_class_normal",
                // the same values that resetUserSetting writes.
                LUserSetting.currentModel = settings.getString("currentmodel", "qiyana");
                LUserSetting.currentBG = settings.getString("currentbg", "back_class_normal");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the default value for each key that loadUserSetting reads, all in one commit. A
     * registered listener then receives each key whose value changed, so LUserSetting follows the
     * reset.
     */
    public static void resetUserSetting(Context mContext) {
        try {

            if (null != mContext) {
                SharedPreferences settings = mContext.getSharedPreferences(DATABASE, 0);

                SharedPreferences.Editor editor = settings.edit();

                editor.putBoolean("JSSystemInfo", true);
                editor.putBoolean("openshake", true);
                editor.putBoolean("opendrag", true);
                editor.putBoolean("opensound", true);
                editor.putBoolean("opentouch", true);
                editor.putBoolean("showmodel", true);
                editor.putBoolean("showtxt", true);
                editor.putString("currentmodel", "qiyana");
                editor.putString("currentbg", "back_class_normal");

                // commit() writes to disk synchronously, and its boolean result is ignored here.
                editor.commit();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the shared listener so that later commits to this file update LUserSetting. Pair
     * each call with unregisterOnSharedPreferenceChangeListener.
     */
    public static void registerOnSharedPreferenceChangeListener(Context mContext) {
        try {
            if (null != mContext) {
                SharedPreferences settings = mContext.getSharedPreferences(DATABASE, 0);
                settings.registerOnSharedPreferenceChangeListener(sharedChangeListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context mContext) {
        try {
            if (null != mContext) {
                SharedPreferences settings = mContext.getSharedPreferences(DATABASE, 0);
                settings.unregisterOnSharedPreferenceChangeListener(sharedChangeListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value under key and returns the result of commit(). It returns false for a null
     * context or any exception; for example, a null Integer throws NullPointerException when
     * putInt unboxes it.
     */
    public static boolean setIntToShared(Context context, String key, Integer value) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);

                SharedPreferences.Editor editor = settings.edit();

                editor.putInt(key, value);

                hasCommit = editor.commit();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    @NonNull
    public static Integer getIntFromShared(Context context, String key) {

        // Returns 0 for a null context, a missing key, or a key stored as another type
        // (ClassCastException is caught), so a stored zero cannot be told apart from absence.
        Integer result = 0;
        try {
            if (null == context)
                return 0;
            result = context.getSharedPreferences(DATABASE, 0).getInt(key, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean setLongToShared(Context context, String key, Long value) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                // A null Long throws when unboxed here; the exception is caught and false is
                // returned.
                editor.putLong(key, value);
                hasCommit = editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    @NonNull
    public static long getLongFromShared(Context context, String key) {

        // As with the int getter, 0 covers a null context, a missing key and a type mismatch.
        long result = 0;
        try {
            if (null != context)
                result = context.getSharedPreferences(DATABASE, 0).getLong(key, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean setFloatToShared(Context context, String key, Float value) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putFloat(key, value);
                hasCommit = editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    @NonNull
    public static float getFloatFromShared(Context context, String key) {

        // 0.0f covers a null context, a missing key and a type mismatch alike.
        float result = 0.0f;
        try {

            if (null != context)
                result = context.getSharedPreferences(DATABASE, 0).getFloat(key, 0.0f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Despite its name, this overload stores the value as a String through putString, the same as
     * setStringToShared. The String argument type is what selects it over the Integer overload.
     */
    public static boolean setIntToShared(Context context, String key, String value) {

        boolean hasCommit = false;
        try {
            if (null != context) {

                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                hasCommit = editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    @NonNull
    public static String getStringFromShared(Context context, String key) {

        // The empty string covers both a null context and a missing key.
        String result = "";
        try {

            if (null == context)
                return "";

            result = context.getSharedPreferences(DATABASE, 0).getString(key, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean setStringToShared(Context context, String key, String value) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                // Per SharedPreferences.Editor, a null value here removes the key instead of
                // storing it.
                editor.putString(key, value);
                hasCommit = editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    public static boolean setBoolToShared(Context context, String key, Boolean value) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                // A null Boolean throws when unboxed; the exception is caught and false is
                // returned.
                editor.putBoolean(key, value);
                hasCommit = editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    @NonNull
    public static boolean getBoolFromShared(Context context, String key) {

        // A missing key reads as true, but a null context or a type mismatch gives false. Use
        // getBoolFromShared_False when a missing key should read as false.
        boolean result = false;
        try {
            if (null != context)
                result = context.getSharedPreferences(DATABASE, 0).getBoolean(key, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Same as getBoolFromShared except that a missing key reads as false, so every fallback path
     * agrees on false.
     */
    public static boolean getBoolFromShared_False(Context context, String key) {

        boolean result = false;
        try {
            if (null != context)
                result = context.getSharedPreferences(DATABASE, 0).getBoolean(key, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every key in the file, including the settings read by loadUserSetting. LUserSetting
     * keeps its current values until they are loaded again.
     */
    public static boolean clearShared(Context context) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                hasCommit = editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    public static boolean clearShared(Context context, String key) {

        boolean hasCommit = false;
        try {
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(DATABASE, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(key);
                hasCommit = editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCommit;
    }

    /**
     * 在 Context 对用户设置数据库中增加对象数据，如果指定 key 对应的数据已经存在则覆盖
     *
     * @param context sharedpe 上下文
     * @param key     需要缓存数据的 标示
     * @param object  需要缓存的数据对象
     * @return 返回 true 则表示数据已经缓存，否则进行失败
     */
    @Contract("null, _, _ -> false")
    public static boolean setObjectToShared(Context context, String key, Object object) {
        boolean hasCommit = false;
        if (null != context) {
            SharedPreferences share = context.getSharedPreferences(DATABASE, 0);
            // A null object removes the key, so a later getObjectFromShared returns null for it.
            if (object == null)
                hasCommit = share.edit().remove(key).commit();
            else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos;
                try {
                    // Java serialization needs the object and everything it references to
                    // implement Serializable. Otherwise writeObject throws
                    // NotSerializableException, an IOException, and false is returned without
                    // writing.
                    oos = new ObjectOutputStream(baos);
                    oos.writeObject(object);
                } catch (IOException e) {
                    e.printStackTrace();
                    return hasCommit;
                }
                // Base64 with the DEFAULT flag turns the serialized bytes into text that a String
                // preference can hold; getObjectFromShared decodes with the same flag.
                String objectStr = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
                try {
                    baos.close();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // putString replaces any value already stored under key.
                hasCommit = share.edit().putString(key, objectStr).commit();
            }
        }
        return hasCommit;
    }

    /**
     * 在用户设置数据库中获取对象数据
     *
     * @param context sharedpe 上下文
     * @param key     标识
     * @return 返回指定 key 下的数据
     */
    @Nullable
    @Contract("null, _ -> null")
    public static Object getObjectFromShared(Context context, String key) {
        if (null == context)
            return null;

        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, 0);
        try {
            String wordBase64 = sharedPreferences.getString(key, "");
            // A missing key reads as the empty default and returns null before any decoding
            // happens.
            if (wordBase64 == null || wordBase64.equals("")) return null;
            byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Any failure returns null: malformed Base64 (IllegalArgumentException), a non-String
            // value under key (ClassCastException), or a class that cannot be loaded or is
            // incompatible. Callers must cast the result to the type they stored.
            Object obj = ois.readObject();
            bais.close();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

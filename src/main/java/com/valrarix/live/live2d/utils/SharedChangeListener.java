/*
 * Copies changes in a SharedPreferences store into the static fields of LUserSetting, one key per
 * callback, so those fields follow writes made after the initial load. SharedPreManager registers
 * one instance of this class on its "Database" file. Each callback reads the changed key's current
 * value and stores it in the matching field.
 */
package com.valrarix.live.live2d.utils;

import android.content.SharedPreferences;

import com.valrarix.live.live2d.LUserSetting;

public class SharedChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final static String TAG = "SharedChangeListener";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences shared, String key) {

        // Returns early on null or empty input, since a switch on a null String would throw
        // NullPointerException.
        if (null == shared || null == key || key.equals(""))
            return;

        // Keys and defaults must match those in SharedPreManager.loadUserSetting.
        switch (key) {
            // Case labels match exactly, including letter case, so "JSSystemInfo" must keep its
            // capitals; any key not listed here leaves every field unchanged.
            case "showmodel":
                LUserSetting.showModel = shared.getBoolean(key, true);
                break;
            case "currentmodel":
                // If the key was removed rather than changed, the string fields become the empty
                // default given here.
                LUserSetting.currentModel = shared.getString(key, "");
                break;
            case "currentbg":
                LUserSetting.currentBG = shared.getString(key, "");
                break;
            case "ischangechar":
                LUserSetting.isChangeChar = shared.getBoolean(key, false);
                break;
            case "opensound":
                LUserSetting.openSound = shared.getBoolean(key, true);
                break;
            case "showtxt":
                LUserSetting.showTxt = shared.getBoolean(key, true);
                break;
            case "opendrag":
                LUserSetting.openDrag = shared.getBoolean(key, true);
                break;
            case "JSSystemInfo":
                LUserSetting.jsSystemInfo = shared.getBoolean(key, true);
                break;

            case "opentouch":
                LUserSetting.openTouch = shared.getBoolean(key, true);
                break;
            case "openshake":
                LUserSetting.openShake = shared.getBoolean(key, true);
                break;
        }
    }
}

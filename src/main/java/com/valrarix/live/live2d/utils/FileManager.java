/*
 * Static helpers that locate, list, copy, open and delete app files, reading either from the APK
 * assets or from per-app storage directories. init must run with a Context before any other
 * method, because every asset and directory lookup goes through the shared context field.
 * getCacheDirectory resolves storage locations: it tries external storage first, falls back to
 * internal storage and creates the directory when needed. The cache-side exists, open and list
 * methods build on it with CacheType.Files. SetCache sets IsCache, which chooses whether
 * open(String) reads from that storage or from assets. Most methods catch their IO errors, print
 * the trace and return null or false instead of throwing.
 */
package com.valrarix.live.live2d.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileManager {

    /**
     * Shared by every asset and directory method and null until init runs, so init must come
     * first.
     */
    static Context context;

    static String TAG="FileManager";

    //android.content.Context弱引用
    static WeakReference<Context> weakReference;

    public static void init(Context c){
        weakReference = new WeakReference<>(c);
        context = weakReference.get();
    }

    /**
     * Defaults to false, so open(String) reads from assets until SetCache(true) is called.
     */
    static boolean IsCache = false;

    public static void SetCache(boolean bool) {
        IsCache = bool;
    }

    public static boolean exists_assets_resource(String file) {
        boolean exists = true;

        // Opening and closing the stream straight away is the existence test; any IOException,
        // such as a missing asset, gives false.
        try {
            InputStream is = context.getAssets().open(file);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            exists = false;
        }

        return exists;
    }

    @Nullable
    public static InputStream open_assets_resource(String file) {
        InputStream ret = null;

        try {
            // Returns null instead of throwing when the asset cannot be opened; the caller must
            // close a returned stream.
            ret = context.getAssets().open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Nullable
    public static AssetFileDescriptor openFd(String file) {
        AssetFileDescriptor ret = null;

        try {
                ret = context.getAssets().openFd(file);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
    @Nullable
    public static String [] get_assets_filelist( String Path)
    {
        String [] ret=null;
        try {
            // Null if listing throws; AssetManager.list gives an empty array for a plain file, so
            // an empty result does not prove the path is a directory.
            ret = context.getAssets().list(Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 返回assets 所有Path 文件路径
     */
    public static String [] get_assets_filelist(String Path, final String filterName) {
        // Stays null, not an empty array, when nothing matches or the listing fails.
        String [] ret=null;
        try {
            ArrayList<String> filelist = new ArrayList<String>();
            String [] files = context.getAssets().list(Path);
            // A non-empty listing is treated as a directory and each child is recursed into; an
            // empty listing marks a leaf, kept only if its whole path contains filterName.
            // Example: "model" lists "a.moc", the recursion into "model/a.moc" lists nothing, and
            // that path is added when filterName is ".moc".
            if(files.length>0) {
            for (String file : files) {
                String [] subFiles=get_assets_filelist(Path+"/"+file,filterName);
            if(subFiles!=null&&subFiles.length>0){for (String subFile :subFiles ) {
                filelist.add(subFile);
            } } } } else {
            if (Path.contains(filterName)) {
                filelist.add(Path);
            } } if (filelist.size()>0) { ret = new String[filelist.size()];filelist.toArray(ret); }
        } catch (Exception e) { e.printStackTrace(); } return ret; }

    public static boolean exists_cache(String Path) {
        boolean ret=false;
        try {
            File cacheDirectory = getCacheDirectory(CacheType.Files, Path);
            // getCacheDirectory creates a missing directory, so this is true only when that
            // directory has at least one entry; a null listing or any other exception gives false.
            if (cacheDirectory.list().length>0){ret=true;}
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    @Nullable
    public static InputStream open_cache(String Path)
    {
        InputStream ret=null;
        try {
            // Path is resolved through getCacheDirectory with CacheType.Files; a failed open
            // returns null rather than throwing.
            File file=getCacheDirectory(CacheType.Files,Path);
            ret = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
    @Nullable
    public static String [] get_cache_filelist(String Path, final String filterName) {
        String [] ret=null;
        try {
            File  file=getCacheDirectory(CacheType.Files,Path);
            ArrayList<String> filelist = new ArrayList<String>();
            FilenameFilter nameFilter = new FilenameFilter() {//过滤器
                public boolean accept(File file, String name) {
                    // Tests only the entry name as a substring, unlike the assets listing, which
                    // tests the whole path.
                    if (name.contains(filterName)) {
                        return true;
                    }
                    return false;
                }
            };
            // The first pass keeps matching regular files and reports each as Path plus name, so
            // results keep the caller's relative form.
            String [] names = file.list(nameFilter);
            if(names.length>0) {
                for (String name :  names) { File child=new File(file.getAbsolutePath(),name);
                               if(child.isFile()){ filelist.add(Path+"/"+name); }
                }
            }
                // The second pass recurses into every subdirectory regardless of the filter, so
                // matching files at any depth are collected.
                String [] allNames = file.list();
            if(allNames.length>0) {
                for (String name :  allNames) { File child=new File(file.getAbsolutePath(),name);
                    if(child.isDirectory()) {
                        String [] subFiles=get_cache_filelist(Path+"/"+child.getName(),filterName);
                        if(subFiles!=null&&subFiles.length>0){
                            for (String subFile :subFiles ) {
                                filelist.add(subFile);
                            }
                        }
                    }
                }
            } if (filelist.size()>0) { ret = new String[filelist.size()];filelist.toArray(ret); }
        } catch (Exception e) { e.printStackTrace(); } return ret; }

    /**
     * 获取指定文件夹
     * 获取应用缓存
     * 如果没有就创建
     */
    public static File getCacheDirectory(CacheType cache, String directory) {
        // Internal storage is tried only when external storage yields null; the result can still
        // be null, so callers must check it.
        File appCacheDir = getExternalCacheDirectory(cache, directory);

        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(cache, directory);
        }

        if (appCacheDir == null) {
            Log.d("getCacheDirectory","getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // A mkdirs failure is only logged, and the File is returned anyway.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                Log.d("getCacheDirectory","getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }
    /**
     * 获取SD卡缓存目录
     */
    public static File getExternalCacheDirectory(CacheType cache, String directory) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // For Cache, the external cache root is used and directory is appended only in the
            // fallback path; every other type, Assets included, maps to the external files area
            // named by directory.
            if (cache == CacheType.Cache) {
                appCacheDir = context.getExternalCacheDir();
                if (appCacheDir == null) {
                    appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + directory);
                }
            } else {
                appCacheDir = context.getExternalFilesDir(directory);
                if (appCacheDir == null) {
                    appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files/" + directory);
                }
            }

            if (appCacheDir == null) {
                Log.d(TAG,"getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    Log.d(TAG,"getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            Log.d(TAG,"getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * 获取机身缓存目录
     */
    public static File getInternalCacheDirectory(CacheType cache, String directory) {
        File appCacheDir;
        // Internal Cache likewise returns the cache root itself; other types get a subdirectory of
        // the files directory.
        if (cache == CacheType.Cache) {
            appCacheDir = context.getCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(),directory);
        }
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            Log.d(TAG,"getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }


    public static void copyAssetsToCache(String oldPath, String newPath) {

        try {

            String fileNames[] = context.getAssets().list(oldPath);

            // A non-empty listing means a directory: it is created under newPath and each child is
            // copied recursively; an empty listing is copied as a single file.
            if (fileNames.length > 0) {

                File file = new File(newPath);

                file.mkdirs();

                for (String fileName : fileNames) {

                    // Each recursive call catches its own exceptions, so a failed entry is logged
                    // and its remaining siblings are still copied.
                    copyAssetsToCache(oldPath + "/" + fileName, newPath + "/" + fileName);

                }

            } else {

                // try-with-resources closes both streams even when a read or write throws; an
                // existing file at newPath is overwritten.
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {

                    byte[] buffer = new byte[1024];

                    int byteCount = 0;

                    // read returns -1 at end of stream, and only the byteCount bytes actually read
                    // are written from the 1024-byte buffer.
                    while ((byteCount = is.read(buffer)) != -1) {

                        fos.write(buffer, 0, byteCount);

                    }

                    fos.flush();

                    is.close();

                    fos.close();

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    //根据IsCache判决加载模式
    public static InputStream open(String file,boolean isCache)throws IOException
    { return isCache ? open_cache(file) : open_assets_resource(file); }

    /**
     * Both helpers catch their own errors despite the throws clause, so a missing file yields null
     * rather than an exception.
     */
    public static InputStream open(String file)throws IOException
    { return open(file,IsCache); }

    /**
     * 删除单个文件
     *
     * @param filePath
     *            被删除文件的绝对路径
     * @return 是否删除成功
     */
    public static boolean deleteFile(String filePath) {
        // Only an existing regular file is deleted; a directory or a missing path returns false
        // and nothing is touched.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists())
        { return file.delete(); }
        return false;
    }


    /**
     * 删除指定文件夹下所有文件
     *
     * @param filePath
     *            文件夹绝对路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String filePath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator))
        { filePath = filePath + File.separator; }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory())
        { return false; }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Children are deleted depth first; the loop stops at the first failure and returns false,
        // leaving the remaining entries and this directory in place.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) { break; }
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 删除文件，可以是文件或文件夹
     *
     * @param filePath 要删除的文件路径
     * @return 删除成功返回true，否则返回false
     */
    public static boolean DeleteFolder(String filePath) {

        File file = new File(filePath);

        // A missing path returns false; otherwise a file goes to deleteFile and a directory to
        // deleteDirectory, which removes its whole tree.
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                // 为文件时调用删除文件方法
                return deleteFile(filePath);
            } else {
                // 为目录时调用删除目录方法
                return deleteDirectory(filePath);
            }
        }
    }

}

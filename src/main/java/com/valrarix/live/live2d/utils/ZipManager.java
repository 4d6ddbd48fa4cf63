/*
 * Unpacks 7z archives with Apache Commons Compress into outDir, keeping each entry's relative path
 * under it. doExtractFileFormAssets reads a whole asset into memory and unpacks it on the caller's
 * thread, only logging a failure. doExtractFile unpacks a file on a new thread and reports to the
 * consumer on the main thread: type 1 with each written file name, then 3 with outDir once every
 * entry is written, or 2 with the exception message if anything throws, possibly after some type 1
 * messages. Both share extract, which walks the entries in archive order.
 */
package com.valrarix.live.live2d.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.functions.Consumer;

/**
 * 7z 资源包解压
 */
public class ZipManager {

    static final String TAG = "ZipManager";

    /**
     * Unpacks a 7z asset into outDir, on the calling thread, so what it holds is there when this
     * returns.
     */
    public static void doExtractFileFormAssets(Context context, String assetName, String outDir) {
        try (InputStream in = context.getAssets().open(assetName)) {
            // The asset stream is copied whole into a byte array so SevenZFile can read it as
            // seekable bytes; memory use grows with the archive size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            try (SevenZFile zip = SevenZFile.builder().setByteArray(bytes.toByteArray()).get()) {
                extract(zip, outDir, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "extract " + assetName + " failed", e);
        }
    }

    /**
     * Unpacks a 7z file into outDir on a thread of its own; the consumer gets each ZipMsgInfo on
     * the main thread.
     */
    public static void doExtractFile(final String filePath, final String outDir, final Consumer<ZipMsgInfo> consumer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (SevenZFile zip = SevenZFile.builder().setFile(filePath).get()) {
                    extract(zip, outDir, new Consumer<String>() {
                        @Override
                        public void accept(String name) {
                            deliver(main, consumer, new ZipMsgInfo(1, name));
                        }
                    });
                    deliver(main, consumer, new ZipMsgInfo(3, outDir));
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so msg
                    // is never null.
                    deliver(main, consumer, new ZipMsgInfo(2, String.valueOf(e.getMessage())));
                }
            }
        }).start();
    }

    private static void deliver(Handler main, final Consumer<ZipMsgInfo> consumer, final ZipMsgInfo msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A consumer exception is logged here so it does not escape into the main
                    // looper.
                    consumer.accept(msg);
                } catch (Exception e) {
                    Log.e(TAG, "consumer failed", e);
                }
            }
        });
    }

    private static void extract(SevenZFile zip, String outDir, Consumer<String> progress) throws Exception {
        SevenZArchiveEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            File out = new File(outDir, entry.getName());
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // A file entry may come before any entry for its directory, so its parent is created
            // here; mkdirs on an existing directory just returns false.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                int n;
                // zip.read reads only from the current entry and returns -1 at its end, so this
                // loop copies exactly one entry.
                while ((n = zip.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            if (progress != null) {
                progress.accept(entry.getName());
            }
        }
    }
}

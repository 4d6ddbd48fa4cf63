/*
 * Keeps one shared SoundPool and a map from each path to the sample id the pool gave it, so a
 * sound loaded once can later be played by path. init must run first: while the pool is null,
 * before init or after release, load, play, onResume and onPause do nothing. load skips a path
 * already in the map, so a path is loaded once per init.
 */
package com.valrarix.live.live2d.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.util.ArrayMap;

import java.io.IOException;

/**
 * 动作声音. Sounds are loaded when a model loads and played by path.
 */
public class SoundManager {

    private static SoundPool soundPool;
    private static final ArrayMap<String, Integer> sounds = new ArrayMap<String, Integer>();

    public static void init(Context context) {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Ids from an earlier pool mean nothing to the new one, so the map starts empty.
        sounds.clear();
    }

    /**
     * Loads a sound from files when isCache, else from assets.
     */
    public static void load(String path, boolean isCache) {
        if (soundPool == null || sounds.containsKey(path)) {
            return;
        }
        if (isCache) {
            sounds.put(path, soundPool.load(FileManager.getCacheDirectory(CacheType.Files, path).getPath(), 1));
        } else {
            AssetFileDescriptor fd = FileManager.openFd(path);
            if (fd != null) {
                sounds.put(path, soundPool.load(fd, 1));
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void play(String path) {
        Integer id = sounds.get(path);
        if (soundPool != null && id != null) {
            // Equal left and right volume 1, priority 1, loop 0 so it plays once, rate 1.
            soundPool.play(id, 1f, 1f, 1, 0, 1f);
        }
    }

    public static void onResume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    public static void onPause() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public static void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        sounds.clear();
    }
}

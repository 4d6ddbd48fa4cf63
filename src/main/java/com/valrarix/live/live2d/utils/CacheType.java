/*
 * Names the storage a path refers to: cache directory, files directory or bundled assets.
 */
package com.valrarix.live.live2d.utils;

public enum CacheType {
    Cache,
    Files,
    Assets
}

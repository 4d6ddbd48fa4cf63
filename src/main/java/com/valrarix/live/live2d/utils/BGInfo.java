/*
 * Pairs a background image path with the CacheType saying which storage the path belongs to; both
 * are fixed at construction and only read afterwards.
 */
package com.valrarix.live.live2d.utils;

public class BGInfo {

    private String bgPath;

    public  BGInfo(String filePath, CacheType pathType)
    {
        this.bgPath = filePath;
        this.pathType = pathType;
    }
    public CacheType getPathType() {
        return pathType;
    }

    public String getBgPath() {
        return bgPath;
    }

    private CacheType pathType;
}

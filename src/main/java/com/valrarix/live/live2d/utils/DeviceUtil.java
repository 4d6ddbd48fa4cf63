/*
 * Returns the current display size in pixels from the context's resources.
 */
package com.valrarix.live.live2d.utils;

import android.content.Context;

public class DeviceUtil {

    // 屏幕宽度(像素)
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度(像素)
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

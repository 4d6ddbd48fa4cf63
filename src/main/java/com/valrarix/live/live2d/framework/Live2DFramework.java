package com.valrarix.live.live2d.framework;

/**
 * Holds the platform manager through which models load their files.
 */
public class Live2DFramework {

    private static IPlatformManager platformManager;

    public static IPlatformManager getPlatformManager() {
        return platformManager;
    }

    public static void setPlatformManager(IPlatformManager manager) {
        platformManager = manager;
    }
}

/*
 * Declares the loading services a platform must supply: a Live2D model, text, raw bytes and
 * numbered model textures from relative paths, plus log output.
 */
package com.valrarix.live.live2d.framework;

import jp.live2d.ALive2DModel;

public interface IPlatformManager {

    ALive2DModel loadLive2DModel(String relative_path);

    String loadString(String relative_path);

    byte[] loadBytes(String relative_path);

    void loadTexture(ALive2DModel model, int no, String relative_path);
    public void log(String txt) ;

}

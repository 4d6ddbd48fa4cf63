// Stand-in for the Live2D Cubism core, a renderer that is not rebuilt here. See ALive2DModel.
package jp.live2d;

public class Live2D {
    public static void init() {
    }
}

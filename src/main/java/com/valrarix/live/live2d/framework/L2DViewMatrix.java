/*
 * Each scale and pan step updates a uniform scale in tr[0] and tr[5] and a translation in tr[12]
 * and tr[13]. setupView-style callers first set the screen rect, the maximum rect and the scale
 * limits. adjustScale clamps the scale and then runs adjustTranslate(0, 0), so every zoom also
 * clamps the pan. The invert methods turn screen points back into view points.
 */
package com.valrarix.live.live2d.framework;

/**
 * 画面的缩放与平移. A column-major 4x4 matrix from view to screen coordinates; pinch zoom stays
 * within the scale limits, and the maximum screen rect always covers the screen.
 */
public class L2DViewMatrix {

    /**
     * Only indices 0, 5, 12 and 13 ever change; getArray hands out this same array.
     */
    private final float[] tr = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private float screenLeft, screenRight, screenBottom, screenTop;
    private float maxLeft, maxRight, maxBottom, maxTop;
    /**
     * Both limits start at 1, so zooming stays at 1 until they are set.
     */
    private float minScale = 1, maxScale = 1;

    public void setScreenRect(float left, float right, float bottom, float top) {
        screenLeft = left;
        screenRight = right;
        screenBottom = bottom;
        screenTop = top;
    }

    public void setMaxScreenRect(float left, float right, float bottom, float top) {
        maxLeft = left;
        maxRight = right;
        maxBottom = bottom;
        maxTop = top;
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    public float getScaleX() {
        return tr[0];
    }

    public boolean isMaxScale() {
        // Uses >= and <= because adjustScale stores the limit itself when it clamps.
        return tr[0] >= maxScale;
    }

    public boolean isMinScale() {
        return tr[0] <= minScale;
    }

    /**
     * Scales about the screen point (cx, cy), clamped to the scale limits.
     */
    public void adjustScale(float cx, float cy, float scale) {
        // With tr[0] at 1.8, a pinch of 1.5 and a maximum of 2, the target is clamped to 2, and
        // the step used is 2 / 1.8.
        float target = Math.max(minScale, Math.min(maxScale, tr[0] * scale));
        scale = target / tr[0];
        // Keeps the pinch point fixed on screen: a point at cx stays at cx after scaling.
        tr[12] = cx + (tr[12] - cx) * scale;
        tr[13] = cy + (tr[13] - cy) * scale;
        tr[0] = target;
        tr[5] = target;
        adjustTranslate(0, 0);
    }

    public void adjustTranslate(float dx, float dy) {
        tr[12] += dx;
        tr[13] += dy;
        // Pushes each edge of the scaled maximum rect back out to the screen's edge. With maxLeft
        // -2, scale 1 and tr[12] 1.5, the left edge is at -0.5, past a screenLeft of -1, so tr[12]
        // becomes 1.
        if (tr[0] * maxLeft + tr[12] > screenLeft) tr[12] = screenLeft - tr[0] * maxLeft;
        if (tr[0] * maxRight + tr[12] < screenRight) tr[12] = screenRight - tr[0] * maxRight;
        if (tr[5] * maxTop + tr[13] < screenTop) tr[13] = screenTop - tr[5] * maxTop;
        if (tr[5] * maxBottom + tr[13] > screenBottom) tr[13] = screenBottom - tr[5] * maxBottom;
    }

    public float invertTransformX(float x) {
        // Inverts x' = tr[0] * x + tr[12].
        return (x - tr[12]) / tr[0];
    }

    public float invertTransformY(float y) {
        return (y - tr[13]) / tr[5];
    }

    public float[] getArray() {
        return tr;
    }
}

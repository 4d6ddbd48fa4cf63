// Stand-in for the Live2D Cubism core's motion queue: one motion plays at a time, frame by frame
// on the uptime clock, and a new one replaces it.
package jp.live2d.motion;

import android.os.SystemClock;

import java.util.Map;

import jp.live2d.ALive2DModel;

public class MotionQueueManager {
    private Live2DMotion motion;
    private long startTime;

    public int startMotion(Live2DMotion motion, boolean autoDelete) {
        this.motion = motion;
        startTime = SystemClock.uptimeMillis();
        return 0;
    }

    /** Sets the parameters of the current frame; false when nothing plays. */
    public boolean updateParam(ALive2DModel model) {
        if (isFinished()) {
            motion = null;
            return false;
        }
        int frame = (int) ((SystemClock.uptimeMillis() - startTime) * motion.fps / 1000);
        for (Map.Entry<String, float[]> e : motion.values.entrySet()) {
            float[] v = e.getValue();
            model.setParamFloat(e.getKey(), v[Math.min(frame, v.length - 1)]);
        }
        return true;
    }

    public boolean isFinished() {
        return motion == null || SystemClock.uptimeMillis() - startTime >= motion.getDurationMSec();
    }

    public void stopAllMotions() {
        motion = null;
    }
}

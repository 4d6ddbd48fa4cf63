// Stand-in for the Live2D Cubism core's motion. It reads the .mtn text: "$fps=N" and one
// "PARAM_ID=v0,v1,..." line per parameter; the longest list gives the frame count.
package jp.live2d.motion;

import java.util.LinkedHashMap;
import java.util.Map;

public class Live2DMotion {
    float fps = 30;
    int frames;
    final Map<String, float[]> values = new LinkedHashMap<>();

    public static Live2DMotion loadMotion(byte[] mtn) {
        Live2DMotion motion = new Live2DMotion();
        for (String line : new String(mtn).split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] items = line.substring(eq + 1).split(",");
            if (key.equals("$fps")) {
                motion.fps = Float.parseFloat(items[0].trim());
            } else if (!key.startsWith("$")) {
                float[] v = new float[items.length];
                for (int i = 0; i < v.length; i++) {
                    v[i] = Float.parseFloat(items[i].trim());
                }
                motion.values.put(key, v);
                motion.frames = Math.max(motion.frames, v.length);
            }
        }
        return motion;
    }

    public int getDurationMSec() {
        return (int) (frames * 1000 / fps);
    }
}

/*
 * A single Live2D model, loaded from a .model.json on the GL thread. Loading reads the model file,
 * its textures, its motion groups with optional sounds, its expression parameter arrays and its
 * hit areas. It then builds a column-major matrix from canvas units to logical units. Each frame,
 * update plays an idle motion when the queue is empty and applies the motion, the expression and
 * the drag and tilt offsets. draw fades in from feedIn's time and draws under the model matrix.
 * update, draw and hitTest do nothing or return false until load succeeds, and after release.
 */
package com.valrarix.live.live2d;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.valrarix.live.live2d.framework.IPlatformManager;
import com.valrarix.live.live2d.framework.Live2DFramework;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.SoundManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.android.Live2DModelAndroid;
import jp.live2d.motion.Live2DMotion;
import jp.live2d.motion.MotionQueueManager;

/**
 * 一个 Live2D 模型: 读取 .model.json, 动作, 表情, 点击区域.
 * <p>
 * The model is 2 logical units wide and centred on 0,0; canvas y points down.
 */
public class LAppModel {

    /**
     * The length of the fade-in: 250 ms after feedIn the alpha is 0.5, and from 500 ms on it is 1.
     */
    private static final int FEED_IN_MSEC = 500;

    private final boolean isCache;
    private final Random random = new Random();
    private final MotionQueueManager motionMgr = new MotionQueueManager();
    private final ArrayMap<String, List<Live2DMotion>> motions = new ArrayMap<String, List<Live2DMotion>>();
    /**
     * Maps each motion that has a sound to the sound's full path; startRandomMotion plays it
     * alongside the motion.
     */
    private final ArrayMap<Live2DMotion, String> motionSounds = new ArrayMap<Live2DMotion, String>();
    /**
     * One params array per expression file, in the order the JSON lists them.
     */
    private final ArrayList<JSONArray> expressions = new ArrayList<JSONArray>();
    /**
     * Maps a hit area's name to its draw data id.
     */
    private final ArrayMap<String, String> hitAreas = new ArrayMap<String, String>();

    private Live2DModelAndroid live2DModel;
    /**
     * Column-major: only the scale at [0] and [5] and the translation at [12] and [13] are set by
     * load.
     */
    private final float[] modelMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * The expression applied each frame, or null for none.
     */
    private JSONArray expression;
    /**
     * Priority of the motion now playing; startRandomMotion compares new requests against it.
     */
    private int currentPriority = LAppDefine.PRIORITY_NONE;
    /**
     * Stays 0 if feedIn is never called, which makes uptime minus 0 exceed 500 ms, so the model
     * draws opaque.
     */
    private long feedInStart;
    private float dragX, dragY, accelX, accelY;

    /**
     * @param isCache true when the model lies in files, false for assets
     */
    public LAppModel(boolean isCache) {
        this.isCache = isCache;
    }

    public void load(GL10 gl, String path) throws Exception {
        // A static call, made first so it is in effect before any file of this model is read.
        FileManager.SetCache(isCache);
        IPlatformManager pm = Live2DFramework.getPlatformManager();
        // Keeps the trailing slash: "a/b/x.model.json" gives "a/b/". A path without a slash gives
        // "", so the relative names are used as they are.
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        JSONObject json = new JSONObject(pm.loadString(path));

        live2DModel = (Live2DModelAndroid) pm.loadLive2DModel(dir + json.getString("model"));
        live2DModel.setGL(gl);
        ((PlatformManager) pm).setGL(gl);
        JSONArray textures = json.getJSONArray("textures");
        for (int i = 0; i < textures.length(); i++) {
            // Texture i in JSON order is bound as texture number i of the model.
            pm.loadTexture(live2DModel, i, dir + textures.getString(i));
        }

        // motions is optional; optJSONObject gives null when it is absent, and then no group
        // exists.
        JSONObject groups = json.optJSONObject("motions");
        if (groups != null) {
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String group = it.next();
                JSONArray list = groups.getJSONArray(group);
                List<Live2DMotion> groupMotions = new ArrayList<Live2DMotion>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Each entry needs a "file"; getString throws otherwise and the whole load
                    // fails.
                    Live2DMotion motion = Live2DMotion.loadMotion(pm.loadBytes(dir + item.getString("file")));
                    if (item.has("sound")) {
                        motionSounds.put(motion, dir + item.getString("sound"));
                        // The sound is preloaded now so later playback does not wait on reading
                        // it.
                        SoundManager.load(dir + item.getString("sound"), isCache);
                    }
                    groupMotions.add(motion);
                }
                motions.put(group, groupMotions);
            }
        }

        JSONArray exps = json.optJSONArray("expressions");
        for (int i = 0; exps != null && i < exps.length(); i++) {
            String file = exps.getJSONObject(i).getString("file");
            // Only each expression file's "params" array is kept; update reads id, val and calc
            // from its entries.
            expressions.add(new JSONObject(pm.loadString(dir + file)).getJSONArray("params"));
        }

        JSONArray areas = json.optJSONArray("hit_areas");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            // A repeated name keeps the last id.
            hitAreas.put(areas.getJSONObject(i).getString("name"), areas.getJSONObject(i).getString("id"));
        }

        // The canvas is mapped to 2 units wide and flipped in y. For a canvas of 1280 by 1600,
        // scale is 1/640: x 0 goes to -1 and 1280 to 1. y 0 goes to 1.25 and 1600 to -1.25, so the
        // model is centred vertically.
        float scale = 2f / live2DModel.getCanvasWidth();
        modelMatrix[0] = scale;
        modelMatrix[5] = -scale;
        modelMatrix[12] = -1;
        modelMatrix[13] = scale * live2DModel.getCanvasHeight() / 2;
    }

    public Live2DModelAndroid getLive2DModel() {
        return live2DModel;
    }

    /**
     * 每帧: idle motion when nothing plays, then motion, expression, drag and tilt.
     */
    public void update() {
        if (live2DModel == null) {
            return;
        }
        // The priority is reset first, because startRandomMotion only plays a priority higher than
        // the current one.
        if (motionMgr.isFinished()) {
            currentPriority = LAppDefine.PRIORITY_NONE;
            startRandomMotion(LAppDefine.MOTION_GROUP_IDLE, LAppDefine.PRIORITY_IDLE);
        }
        // Restoring the saved parameters, applying the motion and saving again means the
        // expression and offsets below are added on top of the motion. The next frame's loadParam
        // discards them, so they do not build up.
        live2DModel.loadParam();
        motionMgr.updateParam(live2DModel);
        live2DModel.saveParam();

        if (expression != null) {
            for (int i = 0; i < expression.length(); i++) {
                JSONObject param = expression.optJSONObject(i);
                String id = param.optString("id");
                float value = (float) param.optDouble("val");
                String calc = param.optString("calc");
                float current = live2DModel.getParamFloat(id);
                // "add" adds val, "mult" multiplies, and anything else, a missing calc included,
                // sets the value. With a current value of 0.5 and a val of 0.3 these give 0.8,
                // 0.15 and 0.3.
                live2DModel.setParamFloat(id, calc.equals("add") ? current + value : calc.equals("mult") ? current * value : value);
            }
        }

        // The drag is in logical units, about -1..1 across the view: a drag of 0.5 turns the head
        // by 15 and the body by 5. The accelerometer values are in units of g.
        live2DModel.addToParamFloat("PARAM_ANGLE_X", dragX * 30);
        live2DModel.addToParamFloat("PARAM_ANGLE_Y", dragY * 30);
        live2DModel.addToParamFloat("PARAM_BODY_ANGLE_X", dragX * 10);
        live2DModel.addToParamFloat("PARAM_EYE_BALL_X", dragX);
        live2DModel.addToParamFloat("PARAM_EYE_BALL_Y", dragY);
        live2DModel.addToParamFloat("PARAM_ANGLE_Z", -accelX * 30);
        live2DModel.addToParamFloat("PARAM_BODY_ANGLE_Z", -accelX * 10);
        live2DModel.addToParamFloat("PARAM_BODY_ANGLE_Y", accelY * 10);
        live2DModel.update();
    }

    public void draw(GL10 gl) {
        if (live2DModel == null) {
            return;
        }
        // Example: 100 ms after feedIn, alpha is 0.2. All four channels are scaled, which fits the
        // premultiplied blending set in LAppView.beginFrame.
        float alpha = Math.min(1f, (SystemClock.uptimeMillis() - feedInStart) / (float) FEED_IN_MSEC);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        // Push and pop keep this model's matrix from reaching the next model drawn under the same
        // view matrix.
        gl.glPushMatrix();
        gl.glMultMatrixf(modelMatrix, 0);
        // The current GL object is handed over on every draw before the model draws.
        live2DModel.setGL(gl);
        live2DModel.draw();
        gl.glPopMatrix();
    }

    /**
     * 淡入
     */
    public void feedIn() {
        feedInStart = SystemClock.uptimeMillis();
    }

    public void release() {
        // After this call, update and draw return early; deleting textures needs the GL thread
        // that created them.
        motionMgr.stopAllMotions();
        if (live2DModel != null) {
            live2DModel.deleteTextures();
            live2DModel = null;
        }
    }

    public int getHitNum() {
        return hitAreas.size();
    }

    /**
     * Whether the logical point x, y lies within the bounds of the named hit area's draw data.
     */
    public boolean hitTest(String name, float x, float y) {
        // An unknown name, or a model not loaded, yields -1 and so no hit.
        String id = hitAreas.get(name);
        int index = id == null || live2DModel == null ? -1 : live2DModel.getDrawDataIndex(id);
        if (index < 0) {
            return false;
        }
        float[] points = live2DModel.getTransformedPoints(index);
        // The transformed points come as x, y pairs in canvas units; their bounding box is the hit
        // region.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        // Inverts modelMatrix to reach canvas units. With scale 1/640, x 0 gives (0 + 1) * 640 =
        // 640, the middle of a 1280-wide canvas.
        float cx = (x - modelMatrix[12]) / modelMatrix[0];
        float cy = (y - modelMatrix[13]) / modelMatrix[5];
        return left <= cx && cx <= right && top <= cy && cy <= bottom;
    }

    public void setRandomExpression() {
        // With no expressions loaded, the current expression is left unchanged.
        if (expressions.size() > 0) {
            expression = expressions.get(random.nextInt(expressions.size()));
        }
    }

    /**
     * Plays a random motion of the group when its priority beats the playing one's; FORCE always
     * plays.
     */
    public void startRandomMotion(String group, int priority) {
        List<Live2DMotion> list = motions.get(group);
        if (list == null || list.isEmpty()) {
            return;
        }
        // An equal priority does not replace the playing motion. With 2 playing, a request of 2 is
        // dropped and a request of 3 plays.
        if (priority != LAppDefine.PRIORITY_FORCE && priority <= currentPriority) {
            return;
        }
        Live2DMotion motion = list.get(random.nextInt(list.size()));
        currentPriority = priority;
        motionMgr.startMotion(motion, false);
        String sound = motionSounds.get(motion);
        // The sound follows the user's sound setting at the moment the motion starts.
        if (sound != null && LUserSetting.openSound) {
            SoundManager.play(sound);
        }
    }

    public void setRandomScreen(String group, int priority) {
        startRandomMotion(group, priority);
    }

    /**
     * Stores only x and y, which update turns into tilt.
     */
    public void setAccel(float x, float y, float z) {
        accelX = x;
        accelY = y;
    }

    public void setDrag(float x, float y) {
        dragX = x;
        dragY = y;
    }
}

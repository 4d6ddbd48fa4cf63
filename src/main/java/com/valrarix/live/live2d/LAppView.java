/*
 * A GL surface that draws the background and every model of the LAppLive2DManager, and feeds input
 * to that manager. setLive2DManager must be called before the surface or touches are used, because
 * the manager is dereferenced without a check. Each frame updates the manager, sets the
 * projection, draws the background untouched by zoom, then updates and optionally draws each model
 * under the pinch and pan view matrix. Touches become taps, flicks, pinch zoom and a drag.
 * Accelerometer readings, once startAccel is called, become tilt and shake events.
 */
package com.valrarix.live.live2d;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valrarix.live.live2d.framework.L2DViewMatrix;
import com.valrarix.live.live2d.utils.BGInfo;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.LoadUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 画面: draws the background and the models, and turns touches and the accelerometer into
 * LAppLive2DManager events.
 */
public class LAppView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {

    static final String TAG = "LAppView";
    // 摇一摇: acceleration beyond twice gravity
    private static final float SHAKE_LIMIT = 2f;

    private LAppLive2DManager live2DMgr;
    private final L2DViewMatrix viewMatrix = new L2DViewMatrix();
    private final GestureDetector gestureDetector;
    private SensorManager sensorManager;

    /**
     * Starts at 1, not 0, so the coordinate conversions never divide by zero before setupView.
     */
    private float width = 1;
    private float ratio = 1;
    /**
     * Where the current gesture began; a fling reports this point.
     */
    private float downX, downY;
    private float pinchDistance;
    /**
     * The drag in view coordinates, read by update and reset to 0 on release.
     */
    private float dragX, dragY;

    /**
     * The path whose texture is in bgTexture; null forces the next frame to load the background
     * again.
     */
    private String bgPath;
    private int bgTexture;

    public LAppView(Context context) {
        super(context);
        setRenderer(this);
        // The detector only sees the events that onTouchEvent passes to it.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                live2DMgr.tapEvent(toViewX(e.getX()), toViewY(e.getY()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                live2DMgr.flickEvent(toViewX(downX), toViewY(downY));
                return true;
            }
        });
    }

    public void setLive2DManager(LAppLive2DManager live2DMgr) {
        this.live2DMgr = live2DMgr;
    }

    /**
     * Until this is called sensorManager stays null, and onResume and onPause leave the sensor
     * alone.
     */
    public void startAccel(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        registerAccel();
    }

    private void registerAccel() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * The screen is VIEW_LOGICAL_LEFT..RIGHT wide and as high as the surface's aspect asks.
     */
    public void setupView(int width, int height) {
        // Example: 1080 by 1920 gives ratio 1.78, so the screen spans -1.78..1.78 vertically and
        // the logical left..right horizontally.
        this.width = width;
        this.ratio = (float) height / width;
        viewMatrix.setScreenRect(LAppDefine.VIEW_LOGICAL_LEFT, LAppDefine.VIEW_LOGICAL_RIGHT, -ratio, ratio);
        viewMatrix.setMaxScreenRect(LAppDefine.VIEW_LOGICAL_MAX_LEFT, LAppDefine.VIEW_LOGICAL_MAX_RIGHT,
                LAppDefine.VIEW_LOGICAL_MAX_BOTTOM, LAppDefine.VIEW_LOGICAL_MAX_TOP);
        viewMatrix.setMaxScale(LAppDefine.VIEW_MAX_SCALE);
        viewMatrix.setMinScale(LAppDefine.VIEW_MIN_SCALE);
    }

    /**
     * Each frame hands the drag, back at 0,0 once released, to the models.
     */
    public void update() {
        live2DMgr.setDrag(dragX, dragY);
    }

    public L2DViewMatrix getViewMatrix() {
        return viewMatrix;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onPause, but only if startAccel has run before.
        if (sensorManager != null) {
            registerAccel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while touch is off, so nothing beneath receives them.
        if (!LUserSetting.openTouch) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting distance of the two-finger pinch.
                pinchDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Scaling goes by the change in distance. 200 px to 220 px scales by 1.1 about
                    // the midpoint of the fingers, and saving the new distance makes each step
                    // incremental.
                    float distance = distance(event);
                    viewMatrix.adjustScale(toScreenX((event.getX(0) + event.getX(1)) / 2),
                            toScreenY((event.getY(0) + event.getY(1)) / 2), distance / pinchDistance);
                    pinchDistance = distance;
                    // Fires on every move while the scale sits at a limit.
                    if (viewMatrix.isMaxScale()) {
                        live2DMgr.maxScaleEvent();
                    } else if (viewMatrix.isMinScale()) {
                        live2DMgr.minScaleEvent();
                    }
                } else if (LUserSetting.openDrag) {
                    dragX = toViewX(event.getX());
                    dragY = toViewY(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or a cancel lets the models look back at the centre.
                dragX = 0;
                dragY = 0;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float toScreenX(float deviceX) {
        // Example: with width 1080, device x 540 gives LEFT + (RIGHT - LEFT) / 2, the midpoint.
        return LAppDefine.VIEW_LOGICAL_LEFT + deviceX * (LAppDefine.VIEW_LOGICAL_RIGHT - LAppDefine.VIEW_LOGICAL_LEFT) / width;
    }

    private float toScreenY(float deviceY) {
        // Uses the same units per pixel as x, so pixels stay square: device y 0 maps to ratio, and
        // y grows upward.
        return ratio - deviceY * (LAppDefine.VIEW_LOGICAL_RIGHT - LAppDefine.VIEW_LOGICAL_LEFT) / width;
    }

    private float toViewX(float deviceX) {
        // Undoes the pinch and pan so the models get positions in their own space.
        return viewMatrix.invertTransformX(toScreenX(deviceX));
    }

    private float toViewY(float deviceY) {
        return viewMatrix.invertTransformY(toScreenY(deviceY));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The readings are divided into units of g, so a device at rest reads a magnitude of about
        // 1.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        live2DMgr.setAccel(x, y, z);
        // Fires on every reading above twice gravity while shaking continues.
        if (LUserSetting.openShake && Math.sqrt(x * x + y * y + z * z) > SHAKE_LIMIT) {
            live2DMgr.shakeEvent();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // a new context holds no textures
        bgPath = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        live2DMgr.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The manager updates first, so changes it makes apply to the frame drawn below.
        live2DMgr.update(gl);

        beginFrame(gl, ratio);
        drawBackground(gl);

        // Applied after the background, so only the models zoom and pan; each model then adds its
        // own matrix inside draw.
        gl.glMultMatrixf(viewMatrix.getArray(), 0);
        for (int i = 0; i < live2DMgr.getModelNum(); i++) {
            LAppModel model = live2DMgr.getModel(i);
            // Models update even when hidden, so their motions keep running.
            model.update();
            if (LUserSetting.showModel) {
                model.draw(gl);
            }
        }
    }

    /**
     * Clears the frame and projects VIEW_LOGICAL_LEFT..RIGHT by -ratio..ratio onto it.
     */
    public static void beginFrame(GL10 gl, float ratio) {
        // Near 0.5 and far -0.5 bound the depth range. GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends
        // premultiplied colours.
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(LAppDefine.VIEW_LOGICAL_LEFT, LAppDefine.VIEW_LOGICAL_RIGHT, -ratio, ratio, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void drawBackground(GL10 gl) {
        BGInfo bg = live2DMgr.getCurrentBG();
        // A texture loads only when the background path changes or after a new context, not on
        // every frame.
        if (!bg.getBgPath().equals(bgPath)) {
            try {
                InputStream in = FileManager.open(bg.getBgPath(), bg.getPathType() == CacheType.Files);
                bgTexture = LoadUtil.loadTexture(gl, in, false);
                in.close();
                bgPath = bg.getBgPath();
            } catch (Exception e) {
                // bgPath stays unchanged, so loading is tried again next frame, and the background
                // is skipped for this frame.
                Log.e(TAG, "background " + bg.getBgPath() + " failed", e);
                return;
            }
        }
        gl.glColor4f(1, 1, 1, 1);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, bgTexture);
        // The quad corners run top-left, top-right, bottom-right, bottom-left; texture coordinate
        // 0,0 is the bitmap's first row, so the image is not flipped.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(LAppDefine.VIEW_LOGICAL_LEFT, ratio, LAppDefine.VIEW_LOGICAL_RIGHT, ratio,
                LAppDefine.VIEW_LOGICAL_RIGHT, -ratio, LAppDefine.VIEW_LOGICAL_LEFT, -ratio));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(0, 0, 1, 0, 1, 1, 0, 1));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }

    private static FloatBuffer buffer(float... values) {
        // GL needs a direct buffer in native byte order, with 4 bytes per float; the position is
        // reset to 0 for reading.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

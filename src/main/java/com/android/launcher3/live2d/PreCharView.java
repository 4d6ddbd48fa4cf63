/*
 * A GL surface that renders itself and previews one model, looked up by name in the given map.
 * changeChar runs on the UI thread: it records the name, raises the volatile reload flag and asks
 * ChangeCharActivity's handler to open a dialog. On the GL thread the next frame sees the flag,
 * releases the old model and loads the new one with a fade-in, then asks the handler to close the
 * dialog. The view's context must be a ChangeCharActivity, or the casts throw.
 */
package com.android.launcher3.live2d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.valrarix.live.live2d.LAppModel;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.ModelInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 角色预览: shows one model of the map, in the aspect of ratio.
 */
public class PreCharView extends GLSurfaceView implements GLSurfaceView.Renderer {

    static final String TAG = "PreCharView";
    // ChangeCharActivity.mHandler 的消息
    private static final int OPEN_DIALOG = 101;
    private static final int CLOSE_DIALOG = 102;

    // 预览区域 高/宽
    public static float ratio = 1;
    /**
     * This is the key into models. A name that is not in the map leaves the preview empty.
     */
    public String curModel = "";

    private final ArrayMap<String, ModelInfo> models;
    private LAppModel model;
    /**
     * Written on the UI thread and read on the GL thread, so it is volatile.
     */
    private volatile boolean reload;

    public PreCharView(Context context, String name, ArrayMap<String, ModelInfo> models) {
        super(context);
        this.models = models;
        // Starts the GL thread, and changeChar then asks that thread to load the first model.
        setRenderer(this);
        changeChar(name);
    }

    /**
     * Shows the loading dialog; the model loads on the next frame, which then closes it.
     */
    public void changeChar(String name) {
        // curModel is written before the volatile reload, so the GL thread that reads reload as
        // true also sees the new name.
        curModel = name;
        reload = true;
        ((ChangeCharActivity) getContext()).mHandler.sendEmptyMessage(OPEN_DIALOG);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // a new context holds no textures
        reload = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The projection comes from ratio, not from width and height, so only the viewport follows
        // the surface size.
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (reload) {
            // Cleared before loading, so a changeChar arriving mid-load raises it again and the
            // following frame loads the newer name.
            reload = false;
            if (model != null) {
                // Released on the GL thread, because its textures belong to this GL context.
                model.release();
                model = null;
            }
            ModelInfo info = models.get(curModel);
            // An unknown name skips loading, but the dialog is still closed and frames draw only
            // the cleared background.
            if (info != null) {
                try {
                    // A path type of Files loads from files; any other type loads from assets.
                    LAppModel loaded = new LAppModel(info.getPathType() == CacheType.Files);
                    loaded.load(gl, info.getModelPath());
                    loaded.feedIn();
                    // Assigned only after load and feedIn succeed, so a failed load leaves model
                    // null instead of half built.
                    model = loaded;
                } catch (Exception e) {
                    Log.e(TAG, "load " + curModel + " failed", e);
                }
            }
            ((ChangeCharActivity) getContext()).mHandler.sendEmptyMessage(CLOSE_DIALOG);
        }

        // Clears to white and sets up the shared projection for the preview's aspect.
        LAppView.beginFrame(gl, ratio);
        if (model != null) {
            model.update();
            model.draw(gl);
        }
    }
}

/*
 * Keeps a registry from keys to model and background paths, built from bundled assets and cached
 * files, and tracks the chosen model and background keys. It also owns the drawn model. Changing a
 * key only sets reloadFlg; the next update(gl) releases the held model, builds one LAppModel from
 * the current setting and loads it with that gl. Touch, flick, pinch, shake, accelerometer and
 * drag events are forwarded to each held model. createView must run before SetView, update,
 * onSurfaceChanged or getViewMatrix, since these use view without a null check.
 */
package com.valrarix.live.live2d;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.valrarix.live.live2d.framework.L2DViewMatrix;
import com.valrarix.live.live2d.framework.Live2DFramework;
import com.valrarix.live.live2d.utils.BGInfo;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.ModelInfo;
import com.valrarix.live.live2d.utils.SoundManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.Live2D;

/**
 * サンプルアプリケーションにおいてModel(LAppModel)の管理を行うクラス.
 * <p>
 * モデルの生成と破棄、タップイベントの処理、モデル切り替えを行う。
 */

public class LAppLive2DManager {

    public static final String TAG = "LAppLive2DManager";
    /**
     * Holds zero or one model: models are added only in update, right after releaseModel empties
     * the list.
     */
    private ArrayList<LAppModel> models; // 管理するモデルのリスト
    public WeakReference<Activity> curAct;
    private ArrayMap<String, BGInfo> bgDic; // 背景文件路径
    private ArrayMap<String, ModelInfo> modelSettings; // Model 设置列表
    private LAppView view; // 画面

    private boolean isVisable = true; // 显示标识
    public boolean reloadFlg = false;

    private String currentModelKey = "";
    private String currentBGKey = "";

    /**
     * Live2D.init and the PlatformManager registration come first so the framework is ready before
     * any model loads. The constructor only builds the registry and chooses keys; onSurfaceChanged
     * requests the first load when no model is held.
     */
    public LAppLive2DManager() {
        Live2D.init(); // Live2D初始化

        Live2DFramework.setPlatformManager(new PlatformManager()); // プラットフォーム依存処理のクラスを登録

        // 全てのモデルを保持するlist (the list of models)
        models = new ArrayList<LAppModel>();

        // Model设置初期化（model.json读取）(Initialize the model data (load model.json))
        loadModelsFromRES();

        // 初始化BG Model选择状态
        currentBGKey = LUserSetting.currentBG;
        currentModelKey = LUserSetting.currentModel;
        // An empty saved key falls back to the LAppDefine default, so currentModel "" becomes
        // "qiyana".
        if (currentBGKey.equals("")) {
            currentBGKey = LAppDefine.DEFAULT_BG_KEY;
        }
        if (currentModelKey.equals("")) {
            currentModelKey = LAppDefine.DEFAULT_MODEL_KEY;
        }
    }

    // 获取 BG信息
    public BGInfo getCurrentBG() {
        // An unregistered key yields a fresh BGInfo for the default background asset; that BGInfo
        // is not added to bgDic.
        if (bgDic.containsKey(currentBGKey)) {
            return bgDic.get(currentBGKey);
        } else {
            return new BGInfo(LAppDefine.DEFAULT_BG_VALUE, CacheType.Assets);
        }
    }

    // 获取 BG 信息
    public BGInfo getBG(String bgKey) {
        if (bgDic.containsKey(bgKey)) {
            return bgDic.get(bgKey);
        } else {
            return new BGInfo(LAppDefine.DEFAULT_BG_VALUE, CacheType.Assets);
        }
    }

    // 获取 Model信息
    public ModelInfo getcurrentModelSetting() {
        // An unregistered key yields a ModelInfo for the qiyana asset, even though currentModelKey
        // keeps the unknown key.
        if (modelSettings.containsKey(currentModelKey)) {
            return modelSettings.get(currentModelKey);
        } else {
            return new ModelInfo(LAppDefine.MODEL_QIYANA, CacheType.Assets);
        }
    }

    // 获取自定义 Model信息
    public ModelInfo getModelSetting(String modelKey) {
        if (modelSettings.containsKey(modelKey)) {
            return modelSettings.get(modelKey);
        } else {
            return new ModelInfo(LAppDefine.MODEL_QIYANA, CacheType.Assets);
        }
    }

    // 获取Current Model
    public String getCurrentModelKey() {
        return currentModelKey;
    }

    /**
     * 画面シフトする
     * <p>
     * false : 隐藏视图 true : 显示视图
     */
    public void SetView(boolean isVisable) {
        // view must already exist through createView. Resuming comes before showing the view, and
        // pausing comes before hiding it.
        this.isVisable = isVisable;
        if (this.isVisable) {
            this.onResume();
            view.setVisibility(View.VISIBLE);
        } else {
            this.onPause();
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * load model files from Resources
     * <p>
     * load model.json files which defined in Model dir.
     */
    public void loadModelsFromRES() {
        // The maps are created lazily, so the method can be called again to pick up newly cached
        // files.
        if (bgDic == null) {
            bgDic = new ArrayMap<String, BGInfo>();
        }

        if (modelSettings == null) {
            modelSettings = new ArrayMap<String, ModelInfo>();
        }

        // Load Assets
        if (modelSettings != null && modelSettings.size() == 0) {

            // Bundled model and background assets are registered only while modelSettings is
            // empty, that is on the first call; later calls add only cached files.
            String[] modelsArrayAssets = new String[]{
                    "live2d/models/bali/bali.model.json",
                    "live2d/models/kotone/kotone.model.json",
                    LAppDefine.MODEL_QIYANA,
                    "live2d/models/tmzz/tmzz.model.json"
            };
            String[] bgDicArrayAssets = FileManager.get_assets_filelist("live2d/image", ".png");

            if (modelsArrayAssets != null && modelsArrayAssets.length > 0) {
                for (String item: modelsArrayAssets) {
                    // The key is the file name up to its first dot:
                    // live2d/models/bali/bali.model.json gives temp bali.model.json and key bali.
                    String temp = item.substring(item.lastIndexOf("/") + 1);
                    String key = temp.substring(0, temp.indexOf("."));
                    // The first entry for a key wins, so an asset model keeps its key when a
                    // cached file with the same name appears later.
                    if (!modelSettings.containsKey(key)) {
                        modelSettings.put(key, new ModelInfo(item, CacheType.Assets));
                    }
                }
            }

            if (bgDicArrayAssets != null && bgDicArrayAssets.length > 0) {
                for (String item: bgDicArrayAssets) {
                    String temp = item.substring(item.lastIndexOf("/") + 1);
                    String key = temp.substring(0, temp.indexOf("."));
                    if (!bgDic.containsKey(key)) {
                        bgDic.put(key, new BGInfo(item, CacheType.Assets));
                    }
                }
            }
        }

        // Load Files
        String[] modelsArray = FileManager.get_cache_filelist("live2d/models", ".model.json");
        String[] bgDicArray = FileManager.get_cache_filelist("live2d/image", ".png");

        // Cached files are scanned on every call. A key already registered from assets or an
        // earlier call is skipped, so existing entries are never replaced.
        if (modelsArray != null && modelsArray.length > 0) {
            for (String item : modelsArray) {
                String temp = item.substring(item.lastIndexOf("/") + 1);
                String key = temp.substring(0, temp.indexOf("."));
                if (!modelSettings.containsKey(key)) {
                    modelSettings.put(key, new ModelInfo(item, CacheType.Files));
                }
            }
        }

        if (bgDicArray != null && bgDicArray.length > 0) {
            for (String item : bgDicArray) {
                String temp = item.substring(item.lastIndexOf("/") + 1);
                String key = temp.substring(0, temp.indexOf("."));
                if (!bgDic.containsKey(key)) {
                    bgDic.put(key, new BGInfo(item, CacheType.Files));
                }
            }
        }
    }

    public ArrayMap<String, ModelInfo> getAllModels() {
        // Returns the live map, so a caller's changes alter the registry directly.
        return modelSettings;
    }

    public void addModels(String key, ModelInfo item) {
        // An existing key is left untouched, and the new item is dropped.
        if (!modelSettings.containsKey(key)) {
            modelSettings.put(key, item);
        }
    }

    /**
     * release all modelContainer
     * <p>
     * 保持しているモデルをすべて解放する
     */
    public void releaseModel() {
        // After this loop and clear, getModelNum is 0 and getModel(0) returns null until the next
        // reload.
        for (int i = 0; i < models.size(); i++) {
            models.get(i).release();
        }
        models.clear();

        System.gc(); //明示的にGC
    }

    /**
     * 描画
     * <p>
     * 描画する
     */
    public void update(GL10 gl) {
        view.update();
        if (this.reloadFlg) {
            // The flag is cleared before loading, so a load that throws is not retried on every
            // later frame. The list stays empty until another changeModel or changeBG.
            this.reloadFlg = false;
            try {
                this.releaseModel();
                // LAppModel gets true when the current setting's path type is Files and false when
                // it is Assets.
                this.models.add(new LAppModel(this.getcurrentModelSetting().getPathType() == CacheType.Files));
                this.models.get(0).load(gl, this.getcurrentModelSetting().getModelPath());
                this.models.get(0).feedIn();
            }
            catch(Exception e){
                // The half-loaded model is dropped, so nothing draws or touches it.
                Log.e(TAG, "Failed to load.", e);
                this.releaseModel();
            }
        }
    }

    /**
     * 获取对应的 Model
     * <p>
     * 获取参数值对应的 Model
     *
     * @param no 列表索引值
     * @return 索引值超出界限时返回Null, 在界限内时返回所对应的索引值的列表数据
     */
    public LAppModel getModel(int no) {
        // no must be non-negative: only the upper bound is checked here, and a negative index
        // reaches ArrayList.get, which throws.
        if (no >= models.size())
            return null;
        return models.get(no);
    }

    /**
     * 保持Model数量的获取
     * <p>
     * 返回所保持的 Model 的数量
     *
     * @return 所保持的 Model 的数量
     */
    public int getModelNum() {
        return models.size();
    }

    /**
     * 生成view并返回
     *
     * @return view
     */
    public LAppView createView(Activity act) {
        // Only the first call builds the view and stores the activity weakly; later calls return
        // that view and ignore their act argument.
        if (this.view == null) {
            curAct = new WeakReference<Activity>(act);
            this.view = new LAppView(act.getBaseContext());
            this.view.setLive2DManager(this);
            this.view.startAccel(curAct.get());
        }
        return this.view;
    }

    /**
     * Activity的 onResume事件
     */
    public void onResume() {
        // BGM
        SoundManager.onResume();

        // Sound is resumed before the view; onPause reverses the order, pausing the view before
        // the sound.
        if (this.view != null) {
            this.view.onResume();
        }
    }

    /**
     * Activity的 onPause事件
     */
    public void onPause() {
        if (this.view != null) {
            this.view.onPause();
        }

        // BGM
        SoundManager.onPause();
    }

    /**
     * 当view触发resize事件
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        view.setupView(width, height);
        // The first surface loads the current key. After that, a reload happens only when
        // LUserSetting.currentModel, an empty one meaning the default, differs from the key shown.
        if (this.getModelNum() == 0)
            this.changeModel(this.currentModelKey);
        else {
            // For example, LUserSetting.currentModel "" becomes "qiyana", and if "qiyana" is
            // already the current key, no reload is requested.
            String modelKey = LUserSetting.currentModel.equals("") ? LAppDefine.DEFAULT_MODEL_KEY : LUserSetting.currentModel;
            if (!modelKey.equals(this.currentModelKey))
                this.changeModel(modelKey);
        }
    }


    /**
     * 切Model
     */
    public void changeModel(String modelKey) {
        // The key is not checked against the registry. It takes effect only at the next update,
        // which loads the setting returned for it.
        this.currentModelKey = modelKey;
        reloadFlg = true;
    }

    public void changeBG(String bgKey) {
        // This also sets reloadFlg, so the next update releases and reloads the current model as
        // well.
        this.currentBGKey = bgKey;
        reloadFlg = true;
    }

    public boolean tapEvent(float x, float y) {
        // For each model the first matching case wins. A model with no hit areas plays a
        // tap_screen motion wherever it is tapped. Otherwise head changes only the expression,
        // while headex, body and skirt each start their own tap motion group. A tap outside every
        // area does nothing.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getHitNum() == 0) {
                models.get(i).setRandomScreen(LAppDefine.MOTION_GROUP_TAP_SCREEN, LAppDefine.PRIORITY_NORMAL);
            }
            else if (models.get(i).hitTest(LAppDefine.HIT_AREA_HEAD, x, y)) // 如果点到了面
            {
                // 画面对应表情
                models.get(i).setRandomExpression();
            } else if (models.get(i).hitTest(LAppDefine.HIT_AREA_HEADEX, x, y)) // 如果点到了面
            {
                // 画面对应表情和动作
                models.get(i).startRandomMotion(
                        LAppDefine.MOTION_GROUP_TAP_HEAD,
                        LAppDefine.PRIORITY_NORMAL);
            } else if (models.get(i).hitTest(LAppDefine.HIT_AREA_BODY, x, y)) {
                models.get(i).startRandomMotion(
                        LAppDefine.MOTION_GROUP_TAP_BODY,
                        LAppDefine.PRIORITY_NORMAL);
            } else if (models.get(i).hitTest(LAppDefine.HIT_AREA_SKIRT, x, y)) {
                models.get(i).startRandomMotion(
                        LAppDefine.MOTION_GROUP_TAP_SKIRT,
                        LAppDefine.PRIORITY_NORMAL);
            }
        }
        // Always returns true, whether or not anything was hit.
        return true;
    }

    public void flickEvent(float x, float y) {
        // Only the head area reacts to a flick; a flick anywhere else is ignored.
        for (int i = 0; i < models.size(); i++) {
            // 点击到了面
            if (models.get(i).hitTest(LAppDefine.HIT_AREA_HEAD, x, y)) {
                models.get(i).startRandomMotion(
                        LAppDefine.MOTION_GROUP_FLICK_HEAD,
                        LAppDefine.PRIORITY_NORMAL);
            }
        }
    }

    /**
     * Reaching the maximum scale plays pinch_in on every held model, and reaching the minimum
     * plays pinch_out.
     */
    public void maxScaleEvent() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).startRandomMotion(
                    LAppDefine.MOTION_GROUP_PINCH_IN,
                    LAppDefine.PRIORITY_NORMAL);
        }
    }

    public void minScaleEvent() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).startRandomMotion(
                    LAppDefine.MOTION_GROUP_PINCH_OUT,
                    LAppDefine.PRIORITY_NORMAL);
        }
    }

    public void shakeEvent() {
        for (int i = 0; i < models.size(); i++) {
            // Shake uses PRIORITY_FORCE, unlike the other gestures here, which use
            // PRIORITY_NORMAL.
            models.get(i).startRandomMotion(
                    LAppDefine.MOTION_GROUP_SHAKE,
                    LAppDefine.PRIORITY_FORCE);
        }
    }

    /**
     * Accelerometer and drag values are passed unchanged to each held model.
     */
    public void setAccel(float x, float y, float z) {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setAccel(x, y, z);
        }
    }

    public void setDrag(float x, float y) {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setDrag(x, y);
        }
    }

    public L2DViewMatrix getViewMatrix() {
        // Requires createView to have run, since view is not null-checked here.
        return this.view.getViewMatrix();
    }

}

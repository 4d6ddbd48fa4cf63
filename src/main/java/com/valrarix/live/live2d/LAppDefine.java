/*
 * Holds the compile-time constants shared across the Live2D code: debug and feature flags, server
 * URLs, default model and background paths, motion priorities, view scale and logical bounds,
 * motion-group and hit-area names, and request codes. LAppLive2DManager substitutes the default
 * keys here when LUserSetting holds an empty model or background key.
 */
package com.valrarix.live.live2d;

/**
 * 常量定义.
 */
public class LAppDefine {
    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_TOUCH_LOG = false;
    public static final boolean DEBUG_DRAW_HIT_AREA = false;


    public static final boolean DIY_JS_SYSTEMINFO = true; // js获取内存

    // 所有URL地址
    public static final String SERVICE_HOST = "http://update.vendor.example/";  // 服务器地址
    public static final String SERVER_ACTIVE_URL = "http://active.vendor.example/heartbeat"; // 激活地址
    /**
     * Built by concatenation, so it always lies under SERVICE_HOST.
     */
    public static final String SERVER_UPDATE_URL = SERVICE_HOST + "update.json";   // 更新检测地址

    public static final String DEFAULT_MODEL_KEY = "qiyana";
    public static final String DEFAULT_MODEL = "live2d";
    /**
     * Resolves to live2d/models/qiyana/qiyana.model.json; LAppLive2DManager returns a ModelInfo
     * for this asset path when a requested model key is not registered.
     */
    public static final String MODEL_QIYANA = DEFAULT_MODEL + "/models/" + DEFAULT_MODEL_KEY + "/" + DEFAULT_MODEL_KEY + ".model.json";

    public static final String DEFAULT_BG_KEY = "back_class_normal";
    public static final String DEFAULT_BG = "";
    /**
     * Resolves to live2d/image/back_class_normal.png, the asset path used when a background key is
     * not registered.
     */
    public static final String DEFAULT_BG_VALUE = DEFAULT_MODEL + "/image/" + DEFAULT_BG_KEY + ".png";

    // モーションの優先度定数 ( MtnPriority constants)
    public static final int PRIORITY_NONE = 0;
    public static final int PRIORITY_IDLE = 1;
    public static final int PRIORITY_NORMAL = 2;
    /**
     * LAppLive2DManager starts tap, flick and pinch motions at PRIORITY_NORMAL and shake motions
     * at PRIORITY_FORCE.
     */
    public static final int PRIORITY_FORCE = 3;

    // 画面缩放范围
    public static final float VIEW_MAX_SCALE = 2f;
    /**
     * Together with VIEW_MAX_SCALE this bounds the zoom range to 0.8 through 2.
     */
    public static final float VIEW_MIN_SCALE = 0.8f;

    public static final boolean DIY_SHOW_TEXT = true;           // 显示状态栏
    public static final boolean DIY_SHOW_MODEL = true;
    public static final boolean DIY_OPEN_SOUND = true;
    public static final boolean DIY_OPEN_TOUCH = true;
    public static final boolean DIY_OPEN_DRAG = true;
    public static final boolean DIY_OPEN_SHAKE = true;
    public static final float VIEW_LOGICAL_MAX_LEFT = -2;
    public static final float VIEW_LOGICAL_MAX_RIGHT = 2;
    public static final float VIEW_LOGICAL_MAX_BOTTOM = -2;
    public static final float VIEW_LOGICAL_MAX_TOP = 2;
    public static final float VIEW_LOGICAL_LEFT = -1;
    public static final float VIEW_LOGICAL_RIGHT = 1;

    // 事件触发率
    public static final float EVENT_SHARE_LIMIT = 0.8f;

    public static final String MOTION_GROUP_IDLE = "idle";        // アイドリング

    public static final String MOTION_GROUP_TAP_BODY = "tap_body";    // タップしたときに呼ばれる
    public static final String MOTION_GROUP_FLICK_HEAD = "flick_head";  // フリックしたときに呼ばれる
    public static final String MOTION_GROUP_PINCH_IN = "pinch_in";
    public static final String MOTION_GROUP_PINCH_OUT = "pinch_out";
    public static final String MOTION_GROUP_SHAKE = "shake";


    public static final String MOTION_GROUP_TAP_HEAD = "tap_head";
    public static final String MOTION_GROUP_TAP_SKIRT = "tap_skirt";
    /**
     * LAppLive2DManager.tapEvent chooses tap_screen for a model that reports zero hit areas,
     * wherever the touch lands.
     */
    public static final String MOTION_GROUP_TAP_SCREEN = "tap_screen";


    // タップしたときの当たり判定は参照するmocの部分の名前
    public static final String HIT_AREA_HEAD = "head";
    /**
     * tapEvent tests these areas in the order head, headex, body, skirt and acts only on the first
     * one that is hit.
     */
    public static final String HIT_AREA_HEADEX = "headex";
    public static final String HIT_AREA_BODY = "body";
    public static final String HIT_AREA_SKIRT = "skirt";

    // 请求码
    public static final int REQ_CODE_LOGIN = 0X01;
    public static final int REQ_CODE_REGIST = 0X02;
    public static final int REQ_CODE_RESET = 0X03;
    public static final int REQ_CODE_EXT = 0X04;


}

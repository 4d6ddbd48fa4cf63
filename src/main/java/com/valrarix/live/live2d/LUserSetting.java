/*
 * Pairs preference key strings with public static fields that hold the current display state. The
 * fields are plain mutable statics shared across the process. LAppLive2DManager reads currentModel
 * and currentBG from here and treats an empty string as the default key.
 */
package com.valrarix.live.live2d;

public class LUserSetting {
    public static final String live_FirstRun = "firstrun";
    public static final String live_UpdateData = "updatedata";
    public static final String live_JSSystemInfo = "JSSystemInfo";

    public static final String live_ShowTxt = "showtxt";
    public static final String live_ShowModel = "showmodel";
    public static final String live_OpenSound = "opensound";
    public static final String live_OpenTouch = "opentouch";
    public static final String live_OpenDrag = "opendrag";
    public static final String live_OpenShake = "openshake";

    public static final String live_change_char = "ischangechar";
    public static final String live_currentModel = "currentmodel";
    public static final String live_currentBG = "currentbg";

    // 用户登录情况
    public static final String live_user_login = "userlogin";
    public static final String live_user_login_key = "certkey";

    // 当前Live2D显示的条件    状态栏 --- 宠物
    public static boolean jsSystemInfo = true;
    public static boolean showModel = true;
    public static boolean openSound = true;
    public static boolean openTouch = true;
    public static boolean openDrag = true;
    public static boolean openShake = true;
    public static boolean showTxt = true;
    public static String showTxtContext = "";

    // 当前显示状态
    public static boolean currShowStatus = true;
    // 是否切换了Model
    public static boolean isChangeChar = false;

    /**
     * The initial values equal LAppDefine.DEFAULT_MODEL_KEY and DEFAULT_BG_KEY, so a fresh process
     * selects the defaults before any setting is assigned.
     */
    public static String currentModel = "qiyana";
    public static String currentBG = "back_class_normal";

}

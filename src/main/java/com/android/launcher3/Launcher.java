/*
 * An activity that, on creation, stores a weak reference to itself in the application object and
 * restores the saved login flag and key into userInfo. It also offers a settings menu that opens
 * one of three screens. getUpdateInfo fetches a JSON description from the update URL and compares
 * its versionCode with the installed package's. It shows an upgrade dialog only when the server's
 * versionCode is larger.
 */
package com.android.launcher3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.launcher3.live2d.ChangeCharActivity;
import com.android.launcher3.live2d.SettingSystemInfo;
import com.android.launcher3.live2d.User.ServerUtils;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.android.launcher3.live2d.User.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrarix.live.launcher.MainActivity;
import com.valrarix.live.launcher.baseApplication;
import com.valrarix.live.live2d.LAppDefine;
import com.valrarix.live.live2d.LUserSetting;
import com.valrarix.live.live2d.utils.SharedPreManager;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 桌面: the pet's host screen, which the application and the account screens reach through
 * baseApplication.mLauncher.
 */
public class Launcher extends MainActivity {

    static final String TAG = "Launcher";

    /**
     * Filled by onCreate from shared preferences; it stays in its default state when the saved
     * login flag is false.
     */
    public UserInfo userInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must create the activity before the application can hold a usable
        // reference to it.
        super.onCreate(savedInstanceState);
        ((baseApplication) getApplication()).mLauncher = new WeakReference<Launcher>(this);

        // 恢复登录状态
        if (SharedPreManager.getBoolFromShared_False(this, LUserSetting.live_user_login)) {
            // The key is read only when the login flag is set, so a stored key without the flag is
            // ignored.
            userInfo.setLogin(true);
            userInfo.setCertkey(SharedPreManager.getStringFromShared(this, LUserSetting.live_user_login_key));
        }
    }

    /**
     * Has the public (View) shape that a layout's android:onClick attribute requires; the view
     * argument itself is not used.
     */
    public void OnSetting(View view) {
        openSettingDialog();
    }

    /**
     * 设置窗口: 用户中心, 切换角色, 系统设置
     */
    public void openSettingDialog() {
        // Index i of this array must match item i of the labels below, because onClick receives
        // the tapped item's position.
        final Class<?>[] screens = {UserHomeActivity.class, ChangeCharActivity.class, SettingSystemInfo.class};
        new AlertDialog.Builder(this)
                .setTitle("设置")
                .setItems(new String[]{"用户中心", "切换角色", "系统设置"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0, 1 or 2 here; reordering only one of the two arrays would
                        // open the wrong screen.
                        startActivity(new Intent(Launcher.this, screens[which]));
                    }
                })
                .show();
    }

    /**
     * 检测新版本: a newer versionCode than the app's own shows its desc, and OK opens its url.
     */
    public void getUpdateInfo() {
        ServerUtils.get(new RequestParams(LAppDefine.SERVER_UPDATE_URL), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform's default charset.
                    JSONObject info = new JSONObject(new String(responseBody));
                    // A NameNotFoundException here ends in the catch below, so no dialog is shown.
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // Example: a server versionCode of 12 against an installed 11 shows the
                    // dialog, while 11 or lower does nothing; a missing versionCode throws and is
                    // only logged.
                    if (info.getInt("versionCode") > versionCode) {
                        // The url is read before the dialog is built, so a response without url
                        // never shows a dialog. It is final so the button listener can capture it.
                        final String url = info.getString("url");
                        new AlertDialog.Builder(Launcher.this)
                                .setTitle("发现新版本 " + info.optString("versionName"))
                                .setMessage(info.getString("desc"))
                                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                } catch (Exception e) {
                    // Bad JSON, a missing desc, url or versionCode, or a failed package lookup all
                    // end here, and no dialog appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure is only logged, and the user sees nothing.
                Log.e(TAG, "update check failed: " + error);
            }
        });
    }
}

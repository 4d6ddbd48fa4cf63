/*
 * A settings screen that ties five stored pet settings to five switches. KEYS[i] and SWITCHES[i]
 * form a pair. Each switch's listener writes its own key whenever it is toggled. ShowSettings
 * copies the stored values onto the switches. The reset button resets the stored user settings and
 * then shows them again.
 */
package com.android.launcher3.live2d;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.launcher3.live2d.User.UserBaseActivity;
import com.valrarix.live.launcher.R;
import com.valrarix.live.live2d.LUserSetting;
import com.valrarix.live.live2d.utils.SharedPreManager;

/**
 * 系统设置: one switch per pet setting, stored through SharedPreManager.
 */
public class SettingSystemInfo extends UserBaseActivity {

    /**
     * Must stay the same length and order as SWITCHES; both loops index SWITCHES by KEYS.length.
     */
    private static final String[] KEYS = {LUserSetting.live_ShowModel, LUserSetting.live_OpenSound,
            LUserSetting.live_OpenTouch, LUserSetting.live_OpenDrag, LUserSetting.live_OpenShake};
    private static final int[] SWITCHES = {R.id.setting_sw_showmodel, R.id.setting_sw_opensound,
            R.id.setting_sw_opentouch, R.id.setting_sw_opendrag, R.id.setting_sw_openshake};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.SetTitleName(R.string.live2d_systemSetting);
        // The layout must be set before findViewById can find the switches.
        setContentView(R.layout.setting_system_info);

        for (int i = 0; i < KEYS.length; i++) {
            // Copied into a final local per pass so each listener writes its own key.
            final String key = KEYS[i];
            ((Switch) findViewById(SWITCHES[i])).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreManager.setBoolToShared(SettingSystemInfo.this, key, isChecked);
                }
            });
        }
        // Runs after the listeners are attached. A setChecked that changes a switch fires its
        // listener, which writes back the value just read, so nothing changes.
        ShowSettings();

        findViewById(R.id.setting_btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreManager.resetUserSetting(SettingSystemInfo.this);
                // Switches whose reset value differs change state here, and their listeners store
                // that same reset value again.
                ShowSettings();
            }
        });
    }

    private void ShowSettings() {
        for (int i = 0; i < KEYS.length; i++) {
            ((Switch) findViewById(SWITCHES[i])).setChecked(SharedPreManager.getBoolFromShared(this, KEYS[i]));
        }
    }
}

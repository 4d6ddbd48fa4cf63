/*
 * Robolectric tests for the settings reached from the home screen's settings dialog. They check
 * that each entry opens its screen and that flipping each switch in the system screen changes the
 * pet's behaviour right away. The switches write LUserSetting statics and shared preferences.
 * Within one test the flips accumulate, so later steps run with every earlier switch still off.
 * Reset must return all five switches and their statics to on.
 */
package com.valrarix.live.launcher;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Switch;

import com.android.launcher3.Launcher;
import com.android.launcher3.live2d.ChangeCharActivity;
import com.android.launcher3.live2d.SettingSystemInfo;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.LUserSetting;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live.live2d.utils.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.valrarix.live.launcher.TestApp.param;
import static com.valrarix.live.launcher.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 系统设置: the settings window and the pet's switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * There is a fresh recorder for each test, because JUnit creates a new instance per test.
     */
    private final TestApp.Gl gl = new TestApp.Gl();

    @Test
    public void theSettingsWindowOpensItsThreeScreens() throws Exception {
        Launcher launcher = TestApp.launch();
        // The dialog's entries 0, 1 and 2 open the user home, the character change screen and the
        // system settings, in that order.
        assertTrue(TestApp.fromSettings(launcher, 0) instanceof UserHomeActivity);
        assertTrue(TestApp.fromSettings(launcher, 1) instanceof ChangeCharActivity);
        assertTrue(TestApp.fromSettings(launcher, 2) instanceof SettingSystemInfo);
    }

    /**
     * performClick toggles the switch and runs its listener, just as a user tap would.
     */
    private static void flip(SettingSystemInfo settings, int id) {
        ((Switch) settings.findViewById(id)).performClick();
    }

    @Test
    public void thePetObeysEachSwitchAtOnce() throws Exception {
        TestApp.store("chuyin");
        Launcher launcher = TestApp.launch();
        SensorManager sensors = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
        LAppView view = TestApp.showPet(launcher, gl);
        SettingSystemInfo settings = TestApp.fromSettings(launcher, 2);
        // SoundManager's pool is a private static, so it is read by reflection to check which file
        // paths were played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
        // This is chuyin's tap_body sound as unpacked into the files cache, which is the path
        // passed to the pool when the body motion plays.
        String voice = FileManager.getCacheDirectory(CacheType.Files, "live2d/models/chuyin/sounds/tap_body.wav").getPath();

        tap(view, 400, 580);
        assertTrue("a motion's sound", sounds.wasPathPlayed(voice));
        flip(settings, R.id.setting_sw_opensound);
        assertFalse(LUserSetting.openSound);
        // The play record is cleared, and the first motion is allowed to finish, so the second tap
        // can start a new body motion.
        sounds.clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.onDrawFrame(gl.gl);
        tap(view, 400, 580);
        // With sound off, the motion still plays (the parameter reaches 5), but its file is not
        // played.
        assertEquals(5f, param(launcher, view, gl, "PARAM_BODY_ANGLE_X"), 0);
        assertFalse("no sound", sounds.wasPathPlayed(voice));

        flip(settings, R.id.setting_sw_showmodel);
        long draws = gl.count("glDrawArrays");
        view.onDrawFrame(gl.gl);
        // One frame with the model hidden adds exactly one draw, the background's.
        assertEquals("the background only", draws + 1, gl.count("glDrawArrays"));

        flip(settings, R.id.setting_sw_opendrag);
        // This is the same drag as in PetTest, but with event times starting at 0. With drag off,
        // the angle stays at 0.
        TestApp.touch(view, MotionEvent.ACTION_DOWN, 0, 600, 640);
        TestApp.touch(view, MotionEvent.ACTION_MOVE, 100, 700, 640);
        assertEquals("no drag", 0f, param(launcher, view, gl, "PARAM_ANGLE_X"), 0);

        flip(settings, R.id.setting_sw_opentouch);
        // The body motion from earlier must end first; otherwise the headex tap would be refused
        // for priority reasons, not because touch is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.onDrawFrame(gl.gl);
        tap(view, 400, 40);
        assertEquals("no tap", 0f, param(launcher, view, gl, "PARAM_ANGLE_Y"), 0);

        flip(settings, R.id.setting_sw_openshake);
        // The shake switch is persisted under "openshake" as well as held in LUserSetting.
        assertFalse(SharedPreManager.getBoolFromShared(launcher, "openshake"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{20, 20, 20}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 9.80665f}).build());
        assertEquals("no shake", 0f, param(launcher, view, gl, "PARAM_ANGLE_Z"), 0);
    }

    @Test
    public void resetBringsEverySwitchBackToItsDefault() throws Exception {
        Launcher launcher = TestApp.launch();
        SettingSystemInfo settings = TestApp.fromSettings(launcher, 2);
        // All five switches start checked: a single flip leaves each one unchecked.
        int[] switches = {R.id.setting_sw_showmodel, R.id.setting_sw_opensound, R.id.setting_sw_opentouch,
                R.id.setting_sw_opendrag, R.id.setting_sw_openshake};
        for (int id : switches) {
            flip(settings, id);
            assertFalse(((Switch) settings.findViewById(id)).isChecked());
        }
        assertFalse(LUserSetting.openShake);
        settings.findViewById(R.id.setting_btn_reset).performClick();
        for (int id : switches) {
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
        }
        assertTrue(LUserSetting.showModel && LUserSetting.openSound && LUserSetting.openTouch
                && LUserSetting.openDrag && LUserSetting.openShake);
    }
}

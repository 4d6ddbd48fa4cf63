/*
 * Robolectric tests for the home screen's pet. Each test launches the app through TestApp, presses
 * the loading button to attach the pet view, then calls onSurfaceChanged and onDrawFrame by hand
 * on a GL proxy that records every call. Assertions check either recorded GL call counts or model
 * parameters read after a frame is drawn. Touches are built at an 800 x 1280 surface, and the
 * stored model key is written before launch to choose the pet. Motions run on the main looper's
 * clock, so a test moves that clock forward before it starts another motion of the same priority.
 */
package com.valrarix.live.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.Launcher;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.valrarix.live.live2d.LAppDefine;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.valrarix.live.launcher.TestApp.param;
import static com.valrarix.live.launcher.TestApp.tap;
import static com.valrarix.live.launcher.TestApp.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet on the home screen (touch at 800 x 1280: head 400,220; headex 400,40; body 400,580;
 * skirt 400,960).
 */
@RunWith(RobolectricTestRunner.class)
public class PetTest {

    /**
     * JUnit builds a new PetTest for each test, so every test starts with an empty call log and
     * texture numbers counting from 1.
     */
    private final TestApp.Gl gl = new TestApp.Gl();

    /** Lets the playing motion end; the next frame starts idle. */
    private void motionEnds(LAppView view) {
        // Three seconds of looper time must outlast the tap motions used here. Tests call this
        // before a second normal-priority motion, because a normal motion cannot replace one that
        // is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.onDrawFrame(gl.gl);
    }

    @Test
    public void firstStartUnpacksChuyinIntoFiles() throws Exception {
        // Nothing is stored here, so this is the app's first start on a clean cache.
        Launcher launcher = TestApp.launch();
        assertEquals(CacheType.Files, launcher.live2DMgr.getModelSetting("chuyin").getPathType());
        assertTrue(FileManager.getCacheDirectory(CacheType.Files, "live2d/models/chuyin/chuyin.model.json").isFile());
    }

    @Test
    public void onLoadingShowsTheStoredModelOnItsBackground() throws Exception {
        TestApp.store("kotone");
        Launcher launcher = TestApp.launch();
        TestApp.showPet(launcher, gl);
        assertEquals("live2d/models/kotone/kotone.model.json", launcher.live2DMgr.getcurrentModelSetting().getModelPath());
        assertEquals(1, launcher.live2DMgr.getModelNum());
        // The count matches on prefix against the recorded string, which is the method name
        // followed by its arguments separated by spaces, so only uploads with exactly these
        // leading arguments are counted.
        assertEquals(1, gl.count("glTexImage2D 3553 0 6408 90 160"));   // back_class_normal
        assertEquals(1, gl.count("glTexImage2D 3553 0 6408 128 128"));  // the model's texture
        // Five draws in one frame: one for the background and one for each of the model's four
        // draw data.
        assertEquals(1 + 4, gl.count("glDrawArrays"));                  // background, four draw data
    }

    @Test
    public void anUnknownStoredModelFallsBackToQiyana() throws Exception {
        TestApp.store("nobody");
        Launcher launcher = TestApp.launch();
        TestApp.showPet(launcher, gl);
        assertEquals(LAppDefine.MODEL_QIYANA, launcher.live2DMgr.getcurrentModelSetting().getModelPath());
        // The fallback model must load with its full set of four hit areas.
        assertEquals(4, launcher.live2DMgr.getModel(0).getHitNum());
    }

    @Test
    public void aModelThatFailsToLoadIsDroppedNotDrawn() throws Exception {
        // The first launch is needed only so the files cache exists before a model directory is
        // written into it.
        TestApp.launch();
        File broken = FileManager.getCacheDirectory(CacheType.Files, "live2d/models/broken");
        // A real moc file is copied so that parsing the json and the moc succeeds, and loading
        // fails only later for lack of textures.
        Files.copy(new File("src/main/assets/live2d/models/kotone/kotone.moc").toPath(), new File(broken, "kotone.moc").toPath());
        Files.write(new File(broken, "broken.model.json").toPath(), "{\"model\":\"kotone.moc\"}".getBytes());  // no textures
        TestApp.store("broken");
        Launcher launcher = TestApp.launch();
        TestApp.showPet(launcher, gl);
        assertEquals(0, launcher.live2DMgr.getModelNum());
        // The model is removed from the manager, and the frame still draws its background.
        assertEquals("the background alone", 1, gl.count("glDrawArrays"));
    }

    @Test
    public void anEmptyStoredModelKeepsTheDefaultWhenTheSurfaceChanges() throws Exception {
        TestApp.store("");
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // A second surface change, here with width and height swapped, must not load the model
        // again. The texture upload count stays at 1.
        view.onSurfaceChanged(gl.gl, 1280, 800);
        view.onDrawFrame(gl.gl);
        assertEquals(LAppDefine.DEFAULT_MODEL_KEY, launcher.live2DMgr.getCurrentModelKey());
        assertEquals("loaded once", 1, gl.count("glTexImage2D 3553 0 6408 128 128"));
    }

    @Test
    public void onShowHidesAndShowsThePet() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // The same button toggles the view: the first click hides it and the second shows it
        // again.
        launcher.findViewById(R.id.main_btn_show).performClick();
        assertEquals(View.INVISIBLE, view.getVisibility());
        launcher.findViewById(R.id.main_btn_show).performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void comingBackToTheHomeScreenKeepsItsPet() throws Exception {
        ActivityController<Launcher> controller = TestApp.launchController();
        Launcher launcher = controller.get();
        LAppView view = TestApp.showPet(launcher, gl);
        Object manager = launcher.live2DMgr;
        // A full leave-and-return lifecycle must keep the same manager instance. The show button
        // must still control the original view, and that view must remain the layout's first
        // child.
        controller.pause().stop().restart().start().resume();
        assertSame(manager, launcher.live2DMgr);
        launcher.findViewById(R.id.main_btn_show).performClick();
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(view, ((ViewGroup) launcher.findViewById(R.id.live2DLayout)).getChildAt(0));
    }

    @Test
    public void eachHitAreaStartsItsReaction() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // A head tap starts an expression rather than a motion, so the headex tap can follow at
        // once. After headex and after body, motionEnds clears the way for the next normal motion.
        tap(view, 400, 220);
        assertEquals("head: an expression", 1f, param(launcher, view, gl, "PARAM_MOUTH_FORM"), 0);
        tap(view, 400, 40);
        assertEquals("headex: tap_head", 10f, param(launcher, view, gl, "PARAM_ANGLE_Y"), 0);
        motionEnds(view);
        tap(view, 400, 580);
        assertEquals("body: tap_body", 5f, param(launcher, view, gl, "PARAM_BODY_ANGLE_X"), 0);
        motionEnds(view);
        tap(view, 400, 960);
        assertEquals("skirt: tap_skirt", 5f, param(launcher, view, gl, "PARAM_BODY_ANGLE_Y"), 0);
    }

    @Test
    public void aModelWithoutHitAreasPlaysTapScreenAnywhere() throws Exception {
        TestApp.store("tmzz");
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // x = 50 lies well left of the areas listed in the class comment. The tmzz model has no
        // hit areas, so any tap plays its tap-screen motion.
        tap(view, 50, 640);
        assertEquals(0.5f, param(launcher, view, gl, "PARAM_MOUTH_OPEN_Y"), 0);
    }

    @Test
    public void aPlayingMotionIsOnlyInterruptedByAHigherPriority() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // Body and headex are tapped back to back. The second normal motion is refused while the
        // first plays, so PARAM_ANGLE_Y stays at 0 until the forced shake motion takes over.
        tap(view, 400, 580);
        tap(view, 400, 40);
        assertEquals("normal over normal", 0f, param(launcher, view, gl, "PARAM_ANGLE_Y"), 0);
        launcher.live2DMgr.shakeEvent();
        assertEquals("force", 10f, param(launcher, view, gl, "PARAM_ANGLE_Z"), 0);
        motionEnds(view);
        tap(view, 400, 40);
        assertEquals("normal over idle", 10f, param(launcher, view, gl, "PARAM_ANGLE_Y"), 0);
    }

    @Test
    public void aFlickFromTheHeadPlaysFlickHead() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // All three events share one timeline: down on the head, then 280 and 300 px downward 10
        // ms apart. This is fast enough to count as a flick.
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, 400, 220);
        touch(view, MotionEvent.ACTION_MOVE, t + 10, 400, 500);
        touch(view, MotionEvent.ACTION_UP, t + 20, 400, 800);
        assertEquals(15f, param(launcher, view, gl, "PARAM_ANGLE_X"), 0);
    }

    @Test
    public void aPinchZoomsWithinTheLimitsAndReactsAtEach() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        // Fingers start 200 px apart and end 600 px apart, a threefold spread, so the scale is
        // clamped at the maximum. The reverse pinch, from 600 to 100, clamps at the minimum.
        pinch(view, 200, 600);
        assertEquals(LAppDefine.VIEW_MAX_SCALE, view.getViewMatrix().getScaleX(), 1e-6);
        assertEquals("pinch_in", 0.5f, param(launcher, view, gl, "PARAM_ARM_L_A"), 0);
        motionEnds(view);
        pinch(view, 600, 100);
        assertEquals(LAppDefine.VIEW_MIN_SCALE, view.getViewMatrix().getScaleX(), 1e-6);
        assertEquals("pinch_out", 0.5f, param(launcher, view, gl, "PARAM_ARM_R_A"), 0);
    }

    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // This puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger. Example: from = 200 places the fingers at x 300 and 500,
        // both at y 640.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, t, 400 - from / 2, 640);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, t, 400 - from / 2, 640, 400 + from / 2, 640);
        touch(view, MotionEvent.ACTION_MOVE, t + 10, 400 - to / 2, 640, 400 + to / 2, 640);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, t + 20, 400 - to / 2, 640, 400 + to / 2, 640);
        touch(view, MotionEvent.ACTION_UP, t + 20, 400 - to / 2, 640);
    }

    @Test
    public void aDragTurnsThePetUntilReleased() throws Exception {
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, 600, 640);
        touch(view, MotionEvent.ACTION_MOVE, t + 100, 700, 640);
        // A 100 px drag to the right from x 600 over 100 ms is expected to give 22.5. Releasing
        // the finger returns the angle to 0 on the next frame.
        assertEquals(0.75f * 30, param(launcher, view, gl, "PARAM_ANGLE_X"), 1e-4);
        touch(view, MotionEvent.ACTION_UP, t + 200, 700, 640);
        assertEquals(0f, param(launcher, view, gl, "PARAM_ANGLE_X"), 0);
    }

    @Test
    public void tiltAndShakeReachThePetWhileTheScreenRuns() throws Exception {
        ActivityController<Launcher> controller = TestApp.launchController();
        Launcher launcher = controller.get();
        SensorManager sensors = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
        // The accelerometer must be added before the pet view appears, so that the view finds it
        // when it registers as a listener.
        LAppView view = TestApp.showPet(launcher, gl);

        // A single reading sets the tilt. The shake is a spike of 20 on every axis followed by a
        // resting reading with standard gravity on z alone.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{4.903325f, 0, 8.5f}).build());
        assertEquals("tilt", -15f, param(launcher, view, gl, "PARAM_ANGLE_Z"), 1e-4);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{20, 20, 20}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 9.80665f}).build());
        assertEquals("shake", 10f, param(launcher, view, gl, "PARAM_ANGLE_Z"), 1e-4);

        // Pausing must unregister the view as a sensor listener, and resuming must register it
        // again.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(view));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTexturesOfChuyinAndQiyanaDecode() throws Exception {
        TestApp.store("chuyin");
        Launcher launcher = TestApp.launch();
        LAppView view = TestApp.showPet(launcher, gl);
        assertEquals(1, gl.count("glTexImage2D 3553 0 6408 128 128"));
        // The new key is only stored; the next surface change picks it up and loads its model,
        // which brings the texture upload count to 2.
        TestApp.store("qiyana");
        view.onSurfaceChanged(gl.gl, 800, 1280);
        view.onDrawFrame(gl.gl);
        assertEquals(LAppDefine.MODEL_QIYANA, launcher.live2DMgr.getcurrentModelSetting().getModelPath());
        assertEquals(2, gl.count("glTexImage2D 3553 0 6408 128 128"));
    }

    @Test
    public void pushMessagesOpenSettingsCheckUpdatesAndGetTheirNotification() throws Exception {
        Launcher launcher = TestApp.launch();
        // Push registration runs asynchronously. waitFor keeps running main looper tasks until the
        // message handler is set.
        TestApp.waitFor("push registration", () -> PushAgent.getInstance(launcher).getMessageHandler() != null);
        UmengMessageHandler handler = PushAgent.getInstance(launcher).getMessageHandler();
        UMessage msg = new UMessage();
        // The custom payload's code chooses the reaction: 2 opens the settings dialog, and 1
        // further down checks for updates.
        msg.custom = "{\"code\":2}";
        handler.dealWithCustomMessage(launcher, msg);
        TestApp.waitFor("settings dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"用户中心", "切换角色", "系统设置"}, shadowOf(settings).getItems());

        msg.custom = "{\"code\":1}";
        handler.dealWithCustomMessage(launcher, msg);
        // The wait ends only when a different dialog has replaced the settings one.
        TestApp.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != settings);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增角色蓝蓝，修复若干问题", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://update.vendor.example/livepet-1.1.apk", download.getDataString());

        // Setting builder_id to 1 makes the handler build its notification from the custom layout.
        msg.builder_id = 1;
        assertEquals(R.layout.umeng_upush_notification_view, handler.getNotification(launcher, msg).contentView.getLayoutId());
    }

    @Test
    public void anUpdateThatIsNotNewerShowsNothing() throws Exception {
        Launcher launcher = TestApp.launch();
        // Raising the installed versionCode to 2 makes the server's offered update not newer.
        // After 1.5 s of running looper tasks, no dialog may exist.
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo(launcher.getPackageName()).versionCode = 2;
        launcher.getUpdateInfo();
        TestApp.settle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

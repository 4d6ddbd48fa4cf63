/*
 * Helpers shared by the tests for starting and driving the app under Robolectric. server() creates
 * one stub HTTP server per JVM over a temporary copy of its data and points the JVM's proxy
 * properties at it; launchController calls it first so the app's traffic goes there. Other helpers
 * start activities from intents that screens have started, pass results back, and run main looper
 * tasks until a condition holds. The pet helpers expect showPet to have run before param or tap,
 * since param reads model 0 from the manager. Gl records GL calls as strings so tests can count
 * them by prefix.
 */
package com.valrarix.live.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.launcher3.Launcher;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.utils.SharedPreManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does, against the stub server, and drives it.
 */
public final class TestApp {

    /**
     * These are static, so the server and its data copy are shared by every test in the JVM, and
     * state the server keeps carries over between tests.
     */
    private static StubServer server;
    public static File data;

    /** One stub server for the run, on a free port, over a copy of its data; the JVM's proxies point at it. */
    public static synchronized StubServer server() throws IOException {
        // Only the first call copies the data tree and starts the server.
        if (server == null) {
            data = Files.createTempDirectory("stub-data").toFile();
            try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
                // Files.walk visits a directory before its contents, so each target directory
                // exists before files are copied into it.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = data.toPath().resolve(new File("stubs/server/data").toPath().relativize(p));
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // Port 0 lets the server take a free port, which getPort then reports.
            server = new StubServer(0, data);
        }
        // The proxy properties are set on every call, not only when the server is created.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** The activity the manifest marks MAIN/LAUNCHER, started after baseApplication. */
    public static <T extends Activity> ActivityController<T> launchController() throws Exception {
        server();
        // Cookies from an earlier test's login are cleared, so every launch starts logged out.
        DbCookieStore.INSTANCE.removeAll();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent for the app's own package resolves to the activity marked
        // MAIN/LAUNCHER in the manifest.
        return startController(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static <T extends Activity> T launch() throws Exception {
        return TestApp.<T>launchController().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> startController(Intent intent) throws Exception {
        // The class comes from the intent's component, and the cast is unchecked, so a caller's T
        // must match that activity.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static <T extends Activity> T start(Intent intent) throws Exception {
        return TestApp.<T>startController(intent).get();
    }

    /** Starts the screen that the given one asked for last. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the activity's queue, so two calls return
        // successive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** An account made on the server, as the register screen makes it. */
    public static void account(String phone, String nick, String password) throws IOException {
        server();
        // The first request makes the server issue a code. The second registers the account using
        // the code read back with lastCode.
        http("http://api.example/api_smsapi-get_code?productid=8&type=register&phone=" + phone, null);
        http("https://api.example/telregit", "tel=" + phone + "&password=" + password + "&nickname="
                + URLEncoder.encode(nick, "UTF-8") + "&vercode=" + server().lastCode(phone));
    }

    private static void http(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HTTPS connections use the stub server's TLS context, which lets the handshake with it
        // succeed.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(server().tls().getSocketFactory());
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The body is read only to complete the request; an error status makes getInputStream
        // throw an IOException.
        connection.getInputStream().readAllBytes();
    }

    /** The home screen's settings window, then one of its entries. */
    public static <T extends Activity> T fromSettings(Launcher launcher, int entry) throws Exception {
        launcher.findViewById(R.id.main_btn_setting).performClick();
        // This clicks the chosen entry of the newest dialog, then starts the activity that click
        // asked the launcher for.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        return next(launcher);
    }

    /** 用户中心, logged out: the login screen, filled in; back on the user home once logged in. */
    public static UserHomeActivity logIn(Launcher launcher, String phone, String password) throws Exception {
        UserHomeActivity home = fromSettings(launcher, 0);
        Activity login = next(home);
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_passwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // The login screen finishes itself once login succeeds; if it never does, waitFor times
        // out.
        waitFor("login", login::isFinishing);
        returnResult(home, login);
        return home;
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper's due tasks one at a time until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The limit is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // When no task is due, a 10 ms sleep lets background threads post their work.
            // Otherwise exactly one task runs, so the condition is checked between tasks.
            if (main.isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                main.runOneTask();
            }
        }
    }

    /** Lets pending work run for a while, for things that must not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition becomes true only after the given wall-clock time, so due looper tasks
        // keep running throughout.
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** 加载: OnLoading, then the surface (800 x 1280) and one frame. */
    public static LAppView showPet(Launcher launcher, Gl gl) {
        launcher.findViewById(R.id.main_btn_loading).performClick();
        // Pressing the loading button puts the pet view in live2DLayout as its first child.
        LAppView view = (LAppView) ((ViewGroup) launcher.findViewById(R.id.live2DLayout)).getChildAt(0);
        view.onSurfaceChanged(gl.gl, 800, 1280);
        view.onDrawFrame(gl.gl);
        return view;
    }

    /** A parameter of the pet after the next frame. */
    public static float param(Launcher launcher, LAppView view, Gl gl, String id) {
        view.onDrawFrame(gl.gl);
        // Model 0 is read, so this needs a loaded model; a test whose model failed to load cannot
        // use it.
        return launcher.live2DMgr.getModel(0).getLive2DModel().getParamFloat(id);
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, x, y);
        // Down and up share the same time and point, so the app sees a tap, not a drag or a flick.
        touch(view, MotionEvent.ACTION_UP, t, x, y);
    }

    /** A sideways swipe on a screen's empty part. */
    public static void swipe(Activity screen, float fromX, float toX) {
        // These events go straight to the activity's onTouchEvent, so they bypass the views. Both
        // use time 0 and a fixed y of 300.
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** The pet stored before the app starts. */
    public static void store(String model) {
        SharedPreManager.setStringToShared(RuntimeEnvironment.getApplication(), "currentmodel", model);
    }

    /** A touch event; coordinates are x, y per pointer. */
    public static void touch(View view, int action, long time, float... xy) {
        // Pointers are read as x, y pairs. An odd trailing value is dropped by the integer
        // division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0, 1 and so on in argument order, which matches the pointer index
            // set in the action's index bits.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so a view must not keep it.
        event.recycle();
    }

    /** A GL10 that records each call and hands out texture numbers. */
    public static final class Gl implements InvocationHandler {
        public final List<String> calls = new ArrayList<>();
        /**
         * The proxy implements both GL10 and GL11, so code that casts the GL object to GL11 gets
         * this recorder too.
         */
        public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class, GL11.class}, this);
        private int nextTexture = 1;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // glGenTextures(n, ids, offset) fills n slots from offset with increasing numbers.
            // Example: the first call with n = 1 and offset 0 writes 1, and the next call writes
            // 2.
            if (method.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    ids[(int) args[2] + i] = nextTexture++;
                }
            }
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                // Float arrays are recorded by their contents, so the recorded call shows the
                // values rather than an array identity.
                call.append(' ').append(arg instanceof float[] ? Arrays.toString((float[]) arg) : arg);
            }
            calls.add(call.toString());
            // Calls returning boolean get false and calls returning int get 0; all others get
            // null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null;
        }

        public long count(String prefix) {
            // The count is over all calls recorded since the recorder was made; it does not reset
            // between frames.
            return calls.stream().filter(c -> c.startsWith(prefix)).count();
        }
    }
}

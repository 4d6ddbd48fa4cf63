/*
 * Robolectric tests that drive the account screens through the real activities against TestApp's
 * stub server: typing into fields, clicking, moving focus, and waiting for toasts or for screens
 * to finish. Each test that needs an existing user creates it with TestApp.account before
 * launching, and the private helpers hide the findViewById casts so steps read as user actions.
 * The tests check both what is shown (field text, toasts, finishing activities) and what is kept:
 * the userlogin flag and certkey in shared preferences and the launcher's userInfo.
 */
package com.valrarix.live.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.live2d.ChangeCharActivity;
import com.android.launcher3.live2d.SettingSystemInfo;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.android.launcher3.live2d.User.UserLoginActivity;
import com.android.launcher3.live2d.User.UserRegistActivity;
import com.android.launcher3.live2d.User.UserResetActivity;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live2d.custom.TextProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts: register, log in, reset the password, the user home.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * setText fires the field's TextWatchers, so the phone grouping runs on typed numbers too.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }

    /** Focus leaves the field for the next one. */
    private static void leave(Activity screen, int field, int next) {
        // Focusing field and then next makes field lose focus, which is when these screens check a
        // value such as the nick.
        screen.findViewById(field).requestFocus();
        screen.findViewById(next).requestFocus();
    }

    private static void clickAndToast(Activity screen, int view, String toast) {
        // Cleared first so waitForToast cannot match a toast with the same text from an earlier
        // step.
        ShadowToast.reset();
        click(screen, view);
        TestApp.waitForToast(toast);
    }

    private static void countdownStarts(Activity screen, int send) {
        Button button = screen.findViewById(send);
        // Right after a send the button counts down, reading 59s while disabled.
        TestApp.waitFor("countdown", () -> button.getText().toString().equals("59s"));
        assertFalse(button.isEnabled());
    }

    @Test
    public void aNewAccountRegistersLogsInAndSeesItsHome() throws Exception {
        Launcher launcher = TestApp.launch();
        // Settings entry 0 gives the user home; logged out, it leads on to the login screen.
        UserHomeActivity home = TestApp.fromSettings(launcher, 0);
        UserLoginActivity login = TestApp.next(home);
        click(login, R.id.login_reset_regist);
        UserRegistActivity regist = TestApp.next(login);
        type(regist, R.id.regist_et_nick, "小红");
        leave(regist, R.id.regist_et_nick, R.id.regist_et_phone);
        TestApp.waitForToast("昵称校验成功");
        type(regist, R.id.regist_et_phone, "13900000001");
        // The grouping applies as the digits are set: 13900000001 becomes 139 0000 0001.
        assertEquals("139 0000 0001", text(regist, R.id.regist_et_phone));
        clickAndToast(regist, R.id.regist_btn_send, "发送成功,注意查收");
        countdownStarts(regist, R.id.regist_btn_send);
        // The code is whatever the stub server last issued for this number, so the test never
        // guesses it.
        type(regist, R.id.regist_et_code, TestApp.server().lastCode("13900000001"));
        type(regist, R.id.regist_et_passwd, "secret1");
        click(regist, R.id.regist_btn_regist);
        TestApp.waitFor("registered", regist::isFinishing);
        // returnResult hands the finished register screen's result to login, which then shows the
        // registered phone.
        TestApp.returnResult(login, regist);
        assertEquals("139 0000 0001", text(login, R.id.login_et_phone));

        type(login, R.id.login_et_passwd, "secret1");
        click(login, R.id.login_btn_login);
        TestApp.waitFor("logged in", login::isFinishing);
        // A login is kept in three places: the userlogin flag, a non-empty certkey and the
        // launcher's userInfo.
        assertTrue(SharedPreManager.getBoolFromShared_False(launcher, "userlogin"));
        assertFalse(SharedPreManager.getStringFromShared(launcher, "certkey").isEmpty());
        assertTrue(launcher.userInfo.isLogin());
        TestApp.returnResult(home, login);
        assertEquals("小红", text(home, R.id.tv_home_nick));
        // A new account starts with 0 points, 0 of a daily 50, and owns only the two free roles.
        assertEquals("0", text(home, R.id.tv_home_cmoney));
        assertEquals("0/50", ((TextProgressBar) home.findViewById(R.id.pb_home_progress)).getText());
        assertEquals("qiyana and bali are free", 2, ((GridView) home.findViewById(R.id.gv_home_grid_view)).getAdapter().getCount());
    }

    @Test
    public void aStoredLoginIsRestoredAtTheNextStart() throws Exception {
        // The account exists on the server before either launch; the second launch logs in nobody,
        // so its login must come from what the first stored.
        TestApp.account("13900000007", "小灰", "secret7");
        Launcher launcher = TestApp.launch();
        TestApp.logIn(launcher, "13900000007", "secret7");
        Launcher restarted = TestApp.launch();
        assertTrue(restarted.userInfo.isLogin());
        // The restarted launcher must carry exactly the certkey the first one saved.
        assertEquals(SharedPreManager.getStringFromShared(launcher, "certkey"), restarted.userInfo.getCertkey());
        UserHomeActivity home = TestApp.fromSettings(restarted, 0);
        TestApp.waitFor("user info", () -> text(home, R.id.tv_home_nick).equals("小灰"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        TestApp.account("13900000002", "小蓝", "secret2");
        Launcher launcher = TestApp.launch();
        UserLoginActivity login = TestApp.next(TestApp.fromSettings(launcher, 0));
        // An empty form is refused with a toast.
        clickAndToast(login, R.id.login_btn_login, "大佬，请输入账号或密码...");
        type(login, R.id.login_et_phone, "13900000002");
        type(login, R.id.login_et_passwd, "wrong22");
        clickAndToast(login, R.id.login_btn_login, "账号或密码错误");
        // A wrong password clears the password field and stores no login.
        assertEquals("", text(login, R.id.login_et_passwd));
        assertFalse(SharedPreManager.getBoolFromShared_False(launcher, "userlogin"));
        assertFalse(login.isFinishing());
        // A swipe from x 100 to 400 goes right, which this screen takes as closing.
        TestApp.swipe(login, 100, 400);
        assertTrue("a right swipe closes", login.isFinishing());
    }

    @Test
    public void registerChecksTheNickEachFieldAndTheCode() throws Exception {
        TestApp.account("13900000003", "小绿", "secret3");
        Launcher launcher = TestApp.launch();
        UserLoginActivity login = TestApp.next(TestApp.fromSettings(launcher, 0));
        click(login, R.id.login_reset_regist);
        UserRegistActivity regist = TestApp.next(login);
        // Register checks nick, phone, code and password in that order, each missing one with its
        // own toast, so each step fills just the next field.
        clickAndToast(regist, R.id.regist_btn_regist, "大佬，请输入昵称");
        type(regist, R.id.regist_et_nick, "小绿");
        leave(regist, R.id.regist_et_nick, R.id.regist_et_phone);
        // The nick belongs to the account made above, so the focus check rejects it.
        TestApp.waitForToast("昵称校验失败,昵称已被使用");
        clickAndToast(regist, R.id.regist_btn_regist, "大佬，请输入账号");
        type(regist, R.id.regist_et_phone, "13900000033");
        clickAndToast(regist, R.id.regist_btn_regist, "大佬，请输入验证码");
        type(regist, R.id.regist_et_code, "123456");
        clickAndToast(regist, R.id.regist_btn_regist, "大佬，请输入密码");
        type(regist, R.id.regist_et_passwd, "secret33");
        // With every field filled, the rejected nick still blocks registration.
        clickAndToast(regist, R.id.regist_btn_regist, "大佬，昵称不可用，请重新输入");
        type(regist, R.id.regist_et_nick, "小紫");
        leave(regist, R.id.regist_et_nick, R.id.regist_et_phone);
        TestApp.waitForToast("昵称校验成功");
        // 123456 is not the issued code, so registration fails and the screen stays open.
        clickAndToast(regist, R.id.regist_btn_regist, "验证码错误");
        assertFalse(regist.isFinishing());
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() throws Exception {
        TestApp.account("13900000004", "小黄", "oldpass4");
        Launcher launcher = TestApp.launch();
        UserLoginActivity login = TestApp.next(TestApp.fromSettings(launcher, 0));
        click(login, R.id.login_reset_password);
        UserResetActivity reset = TestApp.next(login);
        // Reset checks the phone before the code; the code is then requested, which starts the
        // countdown.
        clickAndToast(reset, R.id.reset_btn_reset, "大佬，请输入账号");
        type(reset, R.id.reset_et_phone, "13900000004");
        clickAndToast(reset, R.id.reset_btn_reset, "大佬，请输入验证码");
        clickAndToast(reset, R.id.reset_btn_send, "发送成功,注意查收");
        countdownStarts(reset, R.id.reset_btn_send);
        type(reset, R.id.reset_et_code, "123");
        // The code is checked as focus leaves its field and 123 is refused at once, so the latest
        // toast is read without waiting.
        leave(reset, R.id.reset_et_code, R.id.reset_et_passwd);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.reset_et_code, TestApp.server().lastCode("13900000004"));
        clickAndToast(reset, R.id.reset_btn_reset, "大佬，请输入密码");
        type(reset, R.id.reset_et_passwd, "newpass4");
        clickAndToast(reset, R.id.reset_btn_reset, "大佬，密码重置完成,请登录");
        assertTrue(reset.isFinishing());
        TestApp.returnResult(login, reset);

        // After the reset the old password fails and the new one logs in.
        type(login, R.id.login_et_phone, "13900000004");
        type(login, R.id.login_et_passwd, "oldpass4");
        clickAndToast(login, R.id.login_btn_login, "账号或密码错误");
        type(login, R.id.login_et_passwd, "newpass4");
        click(login, R.id.login_btn_login);
        TestApp.waitFor("logged in", login::isFinishing);
    }

    @Test
    public void theUserHomeLeadsToRulesSettingsAndRoles() throws Exception {
        TestApp.account("13900000005", "小白", "secret5");
        Launcher launcher = TestApp.launch();
        UserHomeActivity home = TestApp.logIn(launcher, "13900000005", "secret5");
        // The rules link shows a toast of the title, a newline, then the rules.
        click(home, R.id.tv_home_gzsm);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("规则说明\n1、分享livepet可以获取妖气值"));
        home.finish();

        home = TestApp.fromSettings(launcher, 0);
        GridView roles = home.findViewById(R.id.gv_home_grid_view);
        // The roles grid fills after a load, so its adapter may be null at first.
        TestApp.waitFor("roles", () -> roles.getAdapter() != null);
        // Clicking the second role opens the role shop and closes the home.
        roles.performItemClick(null, 1, 1);
        assertTrue(TestApp.next(home) instanceof ChangeCharActivity);
        assertTrue(home.isFinishing());

        home = TestApp.fromSettings(launcher, 0);
        click(home, R.id.tv_home_setting);
        assertTrue(TestApp.next(home) instanceof SettingSystemInfo);
        assertTrue(home.isFinishing());
    }

    @Test
    public void sharingRewardsFivePointsUpToFiftyADay() throws Exception {
        TestApp.account("13900000006", "小黑", "secret6");
        Launcher launcher = TestApp.launch();
        UserHomeActivity home = TestApp.logIn(launcher, "13900000006", "secret6");
        click(home, R.id.custom_activity_share);
        // The share board lists five platforms in this order; item 2 is QQ.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "SINA"}, shadowOf(board).getItems());
        shadowOf(board).clickOnItem(2);
        // A share picked before the share info has loaded fails with this toast; the loop below
        // retries QQ until the share-failed toast shows the info has arrived.
        assertEquals("nothing shared before the share info", "获取分享信息异常", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor("the share info", () -> {
            shadowOf(board).clickOnItem(2);
            return "分享失败".equals(ShadowToast.getTextOfLatestToast());
        });

        TextProgressBar today = home.findViewById(R.id.pb_home_progress);
        for (int share = 1; share <= 11; share++) {
            // Odd shares report request code 10103 and even ones 10104, both counted as a success;
            // each adds 5 until today's 50, so share 10 reaches 50 and share 11 stays there.
            shadowOf(home).callOnActivityResult(share % 2 == 0 ? 10104 : 10103, Activity.RESULT_OK, null);
            Dialog loading = ShadowDialog.getLatestDialog();
            // Each reward shows a loading dialog, so the count is read only after it closes.
            TestApp.waitFor("share " + share, () -> !loading.isShowing());
            assertEquals(Math.min(50, share * 5), today.getProgress());
        }
        assertEquals("50/50", today.getText());
    }
}

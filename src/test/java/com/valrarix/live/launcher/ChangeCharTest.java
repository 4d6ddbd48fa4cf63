/*
 * Robolectric tests of the role shop, ChangeCharActivity, reached as settings entry 1 over the six
 * roles in the class comment. Helpers read each role's RoleStatus from the grid adapter, select by
 * grid click and tell the bottom button's state by the drawable resource it was made from. Tests
 * cover which role is in use logged out (the stored model) or logged in (the server's), tap and
 * swipe selection, downloading lanlan's pack including a bad md5 and a bad archive, buying with
 * points, setting the pet locally or on the server, and sharing.
 */
package com.valrarix.live.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.live2d.ChangeCharActivity;
import com.android.launcher3.live2d.PreCharView;
import com.android.launcher3.live2d.User.RoleInfo;
import com.android.launcher3.live2d.User.RoleStatus;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.LUserSetting;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live2d.custom.Loading.ArrowDownloadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.android.launcher3.live2d.User.RoleStatus.CanUse;
import static com.android.launcher3.live2d.User.RoleStatus.NeedBuy;
import static com.android.launcher3.live2d.User.RoleStatus.NeedDown;
import static com.android.launcher3.live2d.User.RoleStatus.Using;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 切换角色: the shop's list, download, buy, set as pet and share. Roles: 0 qiyana, 1 bali (both
 * free), 2 kotone (10), 3 tmzz (10), 4 chuyin (20), 5 lanlan (15, only in its pack).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCharTest {

    /**
     * One recording GL per test, given to the preview and pet renderers so their calls can be
     * counted by text.
     */
    private final TestApp.Gl gl = new TestApp.Gl();

    private static ChangeCharActivity shop(Launcher launcher) throws Exception {
        ChangeCharActivity shop = TestApp.fromSettings(launcher, 1);
        GridView grid = shop.findViewById(R.id.gv_chang_gridView);
        // The grid fills after the role list loads; waiting for all 6 items keeps later position
        // lookups in range.
        TestApp.waitFor("roles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        return shop;
    }

    private static RoleInfo role(ChangeCharActivity shop, int position) {
        return (RoleInfo) ((GridView) shop.findViewById(R.id.gv_chang_gridView)).getAdapter().getItem(position);
    }

    private static RoleStatus[] statuses(ChangeCharActivity shop) {
        RoleStatus[] statuses = new RoleStatus[6];
        for (int i = 0; i < 6; i++) {
            statuses[i] = role(shop, i).getRoleStatus();
        }
        return statuses;
    }

    private static void select(ChangeCharActivity shop, int position) {
        ((GridView) shop.findViewById(R.id.gv_chang_gridView)).performItemClick(null, position, position);
    }

    private static int button(ChangeCharActivity shop) {
        // Robolectric's shadow remembers which resource a drawable came from, so the button's
        // state is compared by drawable id.
        return shadowOf(((ImageView) shop.findViewById(R.id.iv_change_char_bottom)).getDrawable()).getCreatedFromResId();
    }

    private static String price(ChangeCharActivity shop) {
        return ((TextView) shop.findViewById(R.id.tv_change_char_jifen)).getText().toString();
    }

    private static PreCharView preview(ChangeCharActivity shop) {
        // The PreCharView is the container's first child; its curModel names the model it shows.
        return (PreCharView) ((ViewGroup) shop.findViewById(R.id.rl_change_prechar_View)).getChildAt(0);
    }

    @Test
    public void loggedOutTheStoredModelIsInUse() throws Exception {
        // With bali stored and no login, bali is Using and qiyana, the other free role, CanUse;
        // paid roles need buying and lanlan its download.
        TestApp.store("bali");
        ChangeCharActivity shop = shop(TestApp.launch());
        assertArrayEquals(new RoleStatus[]{CanUse, Using, NeedBuy, NeedBuy, NeedBuy, NeedDown}, statuses(shop));
        assertEquals("0", price(shop));
        assertEquals("bali", preview(shop).curModel);
    }

    @Test
    public void loggedInTheServersRoleIsInUse() throws Exception {
        TestApp.store("bali");
        TestApp.account("13700000001", "阿一", "secret1");
        Launcher launcher = TestApp.launch();
        TestApp.logIn(launcher, "13700000001", "secret1");
        ChangeCharActivity shop = shop(launcher);
        // Logged in, the server's role wins over the stored bali, and this account is on qiyana.
        assertArrayEquals(new RoleStatus[]{Using, CanUse, NeedBuy, NeedBuy, NeedBuy, NeedDown}, statuses(shop));
    }

    @Test
    public void tapsAndSwipesSelectWithAMessageAtEachEnd() throws Exception {
        ChangeCharActivity shop = shop(TestApp.launch());
        select(shop, 2);
        // Selecting kotone marks only it as selected and shows its price 10 and the exchange
        // button.
        assertEquals("kotone", shop.currentRoleInfo.name);
        assertTrue(role(shop, 2).isSelect() && !role(shop, 0).isSelect());
        assertEquals("10", price(shop));
        assertEquals(R.drawable.custom_change_char_duihuan, button(shop));
        // A swipe from x 600 to 300 goes left to the next role: two take kotone through tmzz to
        // chuyin.
        TestApp.swipe(shop, 600, 300);
        TestApp.swipe(shop, 600, 300);
        assertEquals("chuyin", shop.currentRoleInfo.name);
        assertEquals("20", price(shop));
        TestApp.swipe(shop, 600, 300);
        // lanlan is not downloaded, so the button shows that and the download row appears.
        assertEquals(R.drawable.custom_change_char_weixiazai, button(shop));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_change_char_downLoading).getVisibility());
        TestApp.swipe(shop, 600, 300);
        // Past the last role a swipe keeps lanlan and toasts.
        assertEquals("已经是最后角色...", ShadowToast.getTextOfLatestToast());
        assertEquals("lanlan", shop.currentRoleInfo.name);
        select(shop, 0);
        assertEquals(R.drawable.custom_change_char_shiyongzhong, button(shop));
        // A right swipe on the first role toasts likewise; a left one then reaches bali, usable
        // but not in use.
        TestApp.swipe(shop, 300, 600);
        assertEquals("已经是首个角色...", ShadowToast.getTextOfLatestToast());
        TestApp.swipe(shop, 600, 300);
        assertEquals(R.drawable.custom_change_char_shiyong, button(shop));
    }

    @Test
    public void aDownloadedPackIsUnpackedAndPreviewed() throws Exception {
        Launcher launcher = TestApp.launch();
        ChangeCharActivity shop = shop(launcher);
        select(shop, 5);
        ArrowDownloadView arrow = shop.findViewById(R.id.arrow_downloading_view);
        boolean[] progressShown = {false};
        arrow.performClick();
        // Progress is sampled on each poll since the arrow may hit 100 and move on before the wait
        // ends; unpacking is done when lanlan turns from NeedDown to NeedBuy.
        TestApp.waitFor("unpacked", () -> {
            progressShown[0] |= arrow.isAnimating() && arrow.getProgress() == 100;
            return role(shop, 5).getRoleStatus() == NeedBuy;
        });
        assertTrue(progressShown[0]);
        // The unpacked model is now read from the files cache rather than assets.
        assertEquals(CacheType.Files, launcher.live2DMgr.getAllModels().get("lanlan").getPathType());
        assertEquals(R.drawable.custom_change_char_duihuan, button(shop));

        PreCharView preview = preview(shop);
        assertEquals("lanlan", preview.curModel);
        Dialog loading = ShadowDialog.getLatestDialog();
        // One frame on the recording GL starts the model load; the loading dialog closes once it
        // is shown.
        preview.onDrawFrame(gl.gl);
        TestApp.waitFor("shown", () -> !loading.isShowing());
        // Exactly one texture upload with these arguments, and the model is drawn.
        assertEquals(1, gl.count("glTexImage2D 3553 0 6408 128 128"));
        assertTrue(gl.count("glDrawArrays") > 0);
    }

    /** Serves other bytes as lanlan's pack, before or after the list took its md5. */
    private void brokenPack(boolean beforeTheList, String message) throws Exception {
        // The good bytes are read first and written back in finally so later tests still get a
        // valid pack.
        File pack = new File(TestApp.data, "lanlan.7z");
        byte[] good = Files.readAllBytes(pack.toPath());
        try {
            ChangeCharActivity shop;
            // Overwritten before launch, the list's md5 matches the junk, so the check passes and
            // unpacking fails; overwritten after, the md5 taken from the good pack no longer
            // matches.
            if (beforeTheList) {
                Files.write(pack.toPath(), "not a 7z archive".getBytes());
                shop = shop(TestApp.launch());
            } else {
                shop = shop(TestApp.launch());
                Files.write(pack.toPath(), "not a 7z archive".getBytes());
            }
            select(shop, 5);
            ShadowToast.reset();
            shop.findViewById(R.id.arrow_downloading_view).performClick();
            TestApp.waitForToast(message);
            assertEquals(NeedDown, role(shop, 5).getRoleStatus());
            if (!beforeTheList) {
                // A pack that fails the md5 check is deleted from the models cache.
                assertFalse(new File(shop.getCacheDir(), "models/lanlan.7z").exists());
            }
        } finally {
            Files.write(pack.toPath(), good);
        }
    }

    @Test
    public void aPackWhoseMd5DoesNotMatchIsDeleted() throws Exception {
        brokenPack(false, "资源包校验失败，请重新下载");
    }

    @Test
    public void aPackThatDoesNotUnpackSaysSo() throws Exception {
        brokenPack(true, "解压资源失败");
    }

    @Test
    public void buyingNeedsALoginAndEnoughPoints() throws Exception {
        ChangeCharActivity shop = shop(TestApp.launch());
        select(shop, 2);
        // Logged out, buying sends the user to the user home and closes the shop.
        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        assertTrue(TestApp.next(shop) instanceof UserHomeActivity);
        assertTrue(shop.isFinishing());

        TestApp.account("13700000002", "阿二", "secret2");
        Launcher launcher = TestApp.launch();
        TestApp.logIn(launcher, "13700000002", "secret2");
        shop = shop(launcher);
        select(shop, 2);
        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        // Cancel only closes the buy dialog.
        buy.findViewById(R.id.ib_dialog_buy_cancel).performClick();
        assertFalse(buy.isShowing());

        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_dialog_buy_ok).performClick();
        // The warning comes after a server reply, so the test waits until the latest dialog
        // carries the warning message view.
        TestApp.waitFor("warning", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warn_msg) != null);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("妖气值不足，分享可获得妖气值", ((TextView) warn.findViewById(R.id.dialog_warn_msg)).getText().toString());
        warn.findViewById(R.id.dialog_warn_ok).performClick();
        assertFalse(warn.isShowing());

        // Two shares at 5 points each give the 10 kotone costs.
        for (int share = 0; share < 2; share++) {
            ShadowToast.reset();
            shadowOf(shop).callOnActivityResult(10103, Activity.RESULT_OK, null);
            TestApp.waitForToast("分享成功,获取妖气值");
        }
        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_dialog_buy_ok).performClick();
        TestApp.waitForToast("兑换角色成功,可以使用");
        assertEquals(CanUse, role(shop, 2).getRoleStatus());
        assertEquals(R.drawable.custom_change_char_shiyong, button(shop));
    }

    @Test
    public void loggedOutTheChosenPetIsStoredAndShownAtHome() throws Exception {
        Launcher launcher = TestApp.launch();
        // showPet gives the home's pet view, so the changed model can be checked once it draws.
        LAppView pet = TestApp.showPet(launcher, gl);
        ChangeCharActivity shop = shop(launcher);
        select(shop, 1);
        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        // Logged out, using bali only stores it: the current model, the changed flag in
        // preferences and LUserSetting.isChangeChar, which the pet picks up on its next frame.
        assertArrayEquals(new RoleStatus[]{CanUse, Using, NeedBuy, NeedBuy, NeedBuy, NeedDown}, statuses(shop));
        assertEquals("bali", SharedPreManager.getStringFromShared(launcher, "currentmodel"));
        assertTrue(SharedPreManager.getBoolFromShared_False(launcher, "ischangechar"));
        assertTrue(LUserSetting.isChangeChar);

        pet.onSurfaceChanged(gl.gl, 800, 1280);
        pet.onDrawFrame(gl.gl);
        assertEquals("live2d/models/bali/bali.model.json", launcher.live2DMgr.getcurrentModelSetting().getModelPath());
    }

    @Test
    public void loggedInTheChosenPetIsSetOnTheServer() throws Exception {
        TestApp.account("13700000003", "阿三", "secret3");
        Launcher launcher = TestApp.launch();
        TestApp.logIn(launcher, "13700000003", "secret3");
        ChangeCharActivity shop = shop(launcher);
        select(shop, 1);
        shop.findViewById(R.id.iv_change_char_bottom).performClick();
        // Logged in, the role is set on the server, so it turns Using only after the reply;
        // reopening the shop reads the same back.
        TestApp.waitFor("set", () -> role(shop, 1).getRoleStatus() == Using);
        assertEquals("bali", SharedPreManager.getStringFromShared(launcher, "currentmodel"));
        assertEquals(Using, statuses(shop(launcher))[1]);
    }

    @Test
    public void sharingFromTheShopAsksToLogInForPoints() throws Exception {
        ChangeCharActivity shop = shop(TestApp.launch());
        shop.findViewById(R.id.custom_activity_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.waitFor("the share info", () -> {
            // Item 4 is the last platform; retried until the share info has loaded.
            shadowOf(board).clickOnItem(4);
            return "分享失败".equals(ShadowToast.getTextOfLatestToast());
        });
        shadowOf(shop).callOnActivityResult(10104, Activity.RESULT_OK, null);
        // Logged out, a successful share earns nothing and asks to log in.
        assertEquals("登录账号后，分享成功,可以获得妖气值", ShadowToast.getTextOfLatestToast());
    }
}

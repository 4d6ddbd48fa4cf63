/*
 * Runs the role-switching screen: it fetches the role list, shows each role as one cell of a
 * single-row grid in a horizontal scroll view, previews the highlighted role in a PreCharView and
 * drives the bottom button through the states Using, CanUse, NeedBuy and NeedDown. onCreate calls
 * setView, which calls StartGetChars, whose response goes to LoadingChars to build liveChars and
 * pick the selection. On success, grid taps, swipes, buying, setting the desktop role and
 * download-then-unzip all end in SelectCharbyPos, which redraws from the shared fields currentPos,
 * currentUsingPos, currentRoleInfo and liveChars. Sharing runs apart: StartShareChar fetches share
 * text and opens the share board, and CustomShareListener reports results back.
 */
package com.android.launcher3.live2d;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.live2d.User.CharsGVAdapter;
import com.android.launcher3.live2d.User.RoleInfo;
import com.android.launcher3.live2d.User.RoleStatus;
import com.android.launcher3.live2d.User.ServerUtils;
import com.android.launcher3.live2d.User.UserBaseShareActivity;
import com.android.launcher3.live2d.User.UserHomeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrarix.live.launcher.R;
import com.valrarix.live.launcher.baseApplication;
import com.valrarix.live.live2d.LUserSetting;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.DeviceUtil;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.ModelInfo;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live.live2d.utils.ZipManager;
import com.valrarix.live.live2d.utils.ZipMsgInfo;
import com.valrarix.live2d.custom.CustomDialogUtils;
import com.valrarix.live2d.custom.Loading.ArrowDownloadView;
import com.valrarix.live2d.custom.png.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import cz.msebera.android.httpclient.Header;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 角色切换界面
 */
public class ChangeCharActivity extends UserBaseShareActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    //region 基础变量
    private int currentUsingPos = 0;//当前正在使用的角色
    /**
     * Index into liveChars of the highlighted cell. It can differ from currentUsingPos, the index
     * of the role that is set as the desktop role. Swipes move this value one step at a time, and
     * SelectCharbyPos overwrites it on every selection.
     */
    private int currentPos = 0;//当前选择的角色
    /**
     * Set when a NeedDown role is selected or a download passes its MD5 check. SelectPreChar reads
     * it to force a model reload even when the names match, then clears it.
     */
    private boolean isDownloading = false;

    /**
     * After SelectCharbyPos this is the same object as liveChars.get(currentPos). That is why
     * changing its status also changes the list entry the adapter draws.
     */
    public RoleInfo currentRoleInfo = null;//当前选择的角色
    /**
     * One field is shared by every network request, so a newer request replaces the reference.
     * Each callback closes whichever dialog the field holds at that moment.
     */
    private Dialog loading;//加载界面
    private Dialog warnDialog;//警告框
    private Dialog buyDialog;//兑换框
    private Dialog zipDialog;//解压框

    private ImageView iv_char_background;
    private TextView tv_change_char_desc;
    private TextView tv_change_char_jifen;
    private GridView gv_change_gridView;
    private ImageView ib_change_char_bottom;
    private ArrowDownloadView downingView;
    private LinearLayout ll_change_char_downLoading;
    private LinearLayout ll_change_bottom_layout;
    private HorizontalScrollView hsv_change_char;

    /**
     * Filled by LoadingChars and cleared only when a response carries a "data" array. The grid
     * adapter draws this same list, so notifyDataSetChanged after a status change is enough to
     * redraw it.
     */
    private List<RoleInfo> liveChars;
    private CharsGVAdapter adapter;
    /**
     * Keyed by role name, and taken from the launcher's model manager in onCreate. A role whose
     * name is not a key is marked NeedDown.
     */
    private ArrayMap<String,ModelInfo> allCharModels;

    //endregion

    //region 预览变量
    private final int HIDE_IMAGE = 100;
    private final int OPEN_DIALOG = 101;
    private final int CLOSE_DIALOG = 102;
    private final int OPEN_UNZIP_DIALOG = 103;
    private final int CLOSE_UNZIP_DIALOG = 104;

    /**
     * Created at most once by CreatePreCharView. Later role changes go through changeChar on this
     * same view.
     */
    private PreCharView preChar;
    /**
     * Non-null only between OPEN_DIALOG and CLOSE_DIALOG. The CLOSE_DIALOG branch does its work
     * only when this is set.
     */
    private Dialog preLoading;

    /**
     * Handler built with no Looper argument, so it binds to the thread that creates the activity.
     * Download callbacks send OPEN_UNZIP_DIALOG here so that StartUNZip runs on that thread.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the static background image first, so it covers the preview while the
                // model loading dialog is up.
                case OPEN_DIALOG:
                    showImage();
                    preLoading =  CustomDialogUtils.createLoadingDialog(ChangeCharActivity.this, "加载角色模型...", true);
                    break;
                case CLOSE_DIALOG:
                    if (preLoading != null) {
                        // Cells are 80dp wide, so this scrolls the selected cell to the fourth
                        // visible slot. For example, currentPos 5 gives 80dp * 2 = 160dp.
                        // Positions below 3 give a negative offset, which the scroll view clamps
                        // to 0.
                        hsv_change_char.smoothScrollTo(DensityUtil.dip2px(80) * (currentPos - 3), 0);

                        CustomDialogUtils.closeDialog(preLoading);
                        preLoading = null;
                        hideImage();
                    }
                    break;
                // msg.obj holds the absolute path of the verified zip file.
                case OPEN_UNZIP_DIALOG:
                    StartUNZip(msg.obj.toString());
                    break;
            }
        }
    };
    //endregion

    //region 分享信息
    private String shareId = "";
    /**
     * All share fields start as empty strings. shareUrl staying empty is how the share board click
     * tells that the share info has not arrived.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareUrl = "";
    private String shareImgUrl = "";
    /**
     * A 128x128 launcher icon built in setView and used as the share image or thumbnail. onDestroy
     * recycles it.
     */
    private Bitmap shareImgObject = null;
    private ShareAction mShareAction;
    private UMShareListener mShareListener;
    //endregion


    //region 基础操作
    private static class CustomShareListener implements UMShareListener {

        /**
         * Weak reference, so a pending share callback does not hold the activity in memory. Every
         * callback returns early once get() yields null.
         */
        private WeakReference<ChangeCharActivity> mActivity;

        private CustomShareListener(ChangeCharActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The activity may be gone by the time the share app answers.
            if (mActivity.get() == null) return;
            // Success is reported only for platforms outside this exclusion list. Only those
            // results show the toast and call StartSuccShareChar, which logs the share and, when
            // the user is logged in, posts it to the server.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                CustomDialogUtils.createToastShow(mActivity.get(), "分享成功");
                // Calls get() again rather than keeping a local variable. The null check above is
                // what allows this call.
                mActivity.get().StartSuccShareChar();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mActivity.get() == null) return;
            // Uses the same platform exclusion as onResult, so failures on the excluded platforms
            // produce no toast and no log line.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                CustomDialogUtils.createToastShow(mActivity.get(), "分享失败");

                if (t != null) {
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (mActivity.get() == null) return;
            CustomDialogUtils.createToastShow(mActivity.get(), "分享取消");
        }
    }

    //endregion

    //region 分享操作
    public void StartShareChar() {

        // The request runs asynchronously, while the share board below opens at once. The share
        // fields are filled whenever the response arrives, which can be after the user has already
        // tapped a platform.
        ServerUtils.Get_getShareInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String stringResult = new String(responseBody);
                    // Only a body starting with "{" is parsed. Anything else, such as an HTML
                    // error page, gets the format toast instead of a JSONException.
                    if (stringResult.startsWith("{")) {
                        try {
                            JSONObject obj = new JSONObject(stringResult);

                            // Only code 0 with a "data" object updates the fields. Any other code
                            // changes nothing silently, and the earlier values stay in place.
                            if (obj.getInt("code") == 0 && obj.has("data")) {
                                obj = obj.getJSONObject("data");

                                try {
                                    if (obj.has("title")) {
                                        // Title and description arrive URL-encoded and are decoded
                                        // as UTF-8, so "%20" becomes a space.
                                        shareTitle = URLDecoder.decode(obj.getString("title"), "utf-8");
                                    }
                                    if (obj.has("desc")) {
                                        shareDesc = URLDecoder.decode(obj.getString("desc"), "utf-8");
                                    }
                                }catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                if (obj.has("img")) {
                                    shareImgUrl = obj.getString("img");
                                }

                                if (obj.has("url")) {
                                    shareUrl = obj.getString("url");
                                }
                                if (obj.has("id")) {
                                    shareId = String.valueOf(obj.getInt("id"));
                                }

                                // The server sends the image as a relative path, and it is
                                // prefixed with the resource server address only when non-empty.
                                // shareImgUrl is not read by the board callback, which always
                                // shares the local shareImgObject.
                                if (!shareImgUrl.equals("")) {
                                    shareImgUrl = "http://res-server.example/" + shareImgUrl;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomDialogUtils.createToastShow(ChangeCharActivity.this, "返回json格式异常...");
                    }
                } else {
                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "获取分享信息异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CustomDialogUtils.createToastShow(ChangeCharActivity.this, "获取分享信息异常");
            }
        });

        // The board lists five platforms. Its click callback reads the share fields at click time,
        // not at creation time.
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Nothing is shared until the share info has arrived.
                        if (shareUrl.equals("")) {
                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, "获取分享信息异常");
                            return;
                        }
                        // The image is built from the local bitmap and compressed as PNG. It is
                        // used as the attached image for SHARE_MEDIA.SINA and as the link
                        // thumbnail for every other platform.
                        UMImage image = new UMImage(ChangeCharActivity.this, shareImgObject);
                        image.compressFormat = Bitmap.CompressFormat.PNG;

                        // SHARE_MEDIA.SINA gets plain text made of the title, a newline, the
                        // description, a space and the URL, plus the image. All other platforms
                        // get a web card built from the same fields.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(ChangeCharActivity.this).withText(shareTitle + "\n" + shareDesc + " " + shareUrl).withMedia(image).setPlatform(share_media)
                                    .setCallback(mShareListener).share();
                        } else {
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle(shareTitle);
                            web.setDescription(shareDesc);
                            web.setThumb(image);

                            new ShareAction(ChangeCharActivity.this).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                        }
                    }
                });
        // Places the board at the bottom of the screen with circular item backgrounds. The
        // analytics event after open() fires whether or not the user goes on to share.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        mShareAction.open(config);

        MobclickAgent.onEvent(ChangeCharActivity.this, "share_start");
    }

    /**
     * Always logs an analytics event with the current shareId, which may still be empty. The
     * server is called only for a logged-in user, and a code 0 reply shows the reward toast.
     */
    public void StartSuccShareChar() {
        try {
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("shareId", shareId);
            MobclickAgent.onEventValue(ChangeCharActivity.this, "share_success1", map_value, 1);

            // The login flag is read from the launcher held by the application. Callers must
            // ensure that reference is still alive, because any exception here is only printed.
            if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()){
                loading = CustomDialogUtils.createLoadingDialog(this, "", true);

                ServerUtils.Post_Share(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (loading != null) {
                            CustomDialogUtils.closeDialog(loading);
                        }
                        if (statusCode == 200) {
                            String stringResult = new String(responseBody);
                            if (stringResult.startsWith("{")) {
                                try {
                                    JSONObject obj = new JSONObject(stringResult);

                                    if (obj.getInt("code") == 0) {
                                        CustomDialogUtils.createToastShow(ChangeCharActivity.this, "分享成功,获取妖气值");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CustomDialogUtils.createToastShow(ChangeCharActivity.this, "返回json格式异常...");
                            }
                        } else {
                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, "未知错误...");
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Log.e("ChangeCharActivity", String.valueOf(statusCode));
                            if (error != null) {
                                CustomDialogUtils.createToastShow(ChangeCharActivity.this, error.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (loading != null) {
                                CustomDialogUtils.closeDialog(loading);
                            }
                        }
                    }
                });
            }else {
                // A guest gets a hint toast and no server call, so no reward is recorded.
                CustomDialogUtils.createToastShow(this, "登录账号后，分享成功,可以获得妖气值");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region 资源获取，切换
    private void StartGetChars() {
        try {
            // The loading dialog stays up until the response arrives. onSuccess closes it in every
            // branch, and onFailure closes it in its finally block.
            loading = CustomDialogUtils.createLoadingDialog(this, "加载角色信息...", true);

            ServerUtils.Get_getChars(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        String stringResult = new String(responseBody);
                        // The bottom button layout, hidden in setView, is made visible only on a
                        // code 0 reply. This keeps users from acting before any role exists.
                        if (stringResult.startsWith("{")) {
                            try {
                                JSONObject obj = new JSONObject(stringResult);
                                if (obj.getInt("code") == 0) {
                                    // Shown before parsing, so the layout appears even if
                                    // LoadingChars later hits a parse error.
                                    ll_change_bottom_layout.setVisibility(View.VISIBLE);
                                    LoadingChars(stringResult);
                                } else {
                                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "获取角色列表失败," + obj.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, "返回json格式异常...");
                        }
                    } else {
                        CustomDialogUtils.createToastShow(ChangeCharActivity.this, "未知错误...");
                    }
                    // Also closes the dialog after a non-zero code or a malformed body.
                    // LoadingChars may already have closed it on the success path.
                    if (loading != null) {
                        CustomDialogUtils.closeDialog(loading);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    try {
                        Log.e("ChangeCharActivity", String.valueOf(statusCode));
                        if (error != null) {
                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, error.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (loading != null) {
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the role list and derives each role's status in three steps. First, the role the
     * server (logged in) or the local setting (guest) names as current becomes Using. Otherwise a
     * bought role becomes CanUse and an unbought one NeedBuy. Finally, any role with no installed
     * model becomes NeedDown. Every getter throws on a missing field, and the outer catch then
     * leaves liveChars holding only the entries parsed so far.
     */
    private void LoadingChars(String charsData) {
        try {
            JSONObject objRoot = new JSONObject(charsData);

            RoleInfo tempInfo;

            if (objRoot.has("data")) {
                // Cleared only when "data" exists. A reply without it leaves the previous list and
                // selection in place.
                liveChars.clear();
                JSONArray listArray = objRoot.getJSONArray("data");
                int listLength = listArray.length();

                // Read once for the whole list. It decides whether "curcharid" or
                // LUserSetting.currentModel identifies the role in use.
                Boolean isLogin = objRoot.getBoolean("islogin");

                JSONObject tempObj;
                for (int i = 0; i < listLength; i++) {
                    tempObj = listArray.getJSONObject(i);

                    tempInfo = new RoleInfo();

                    // Everything needed later is copied from the JSON: display text and image URLs
                    // for the adapter, zip name, MD5 and size for the download, and id, name,
                    // price and ownership for the buy and use calls.
                    tempInfo.title = tempObj.getString("title");
                    tempInfo.preimgurl = tempObj.getString("preimgurl");
                    tempInfo.bigimgurl = tempObj.getString("bigimgurl");
                    tempInfo.count = tempObj.getInt("count");
                    tempInfo.desc = tempObj.getString("desc");

                    tempInfo.filenameZip = tempObj.getString("filename");
                    tempInfo.md5Zip = tempObj.getString("md5");
                    tempInfo.sizeZip = tempObj.getLong("size");

                    tempInfo.id = tempObj.getString("id");
                    tempInfo.isBuy = tempObj.getBoolean("isBuy");
                    tempInfo.name = tempObj.getString("name");

                    tempInfo.price = tempObj.getInt("price");
                    tempInfo.lastusetime = tempObj.getLong("lastusetime");

                    // The server's "curcharid" is numeric and is compared as text with the role
                    // id. For example, curcharid 7 matches id "7".
                    if (isLogin) {
                        if(tempInfo.id.equals(String.valueOf(objRoot.getInt("curcharid")))){
                            tempInfo.setSelect(true);
                            tempInfo.setRoleStatus(RoleStatus.Using);
                        }else{
                            tempInfo.setSelect(false);

                            if(tempInfo.isBuy){
                                tempInfo.setRoleStatus(RoleStatus.CanUse);
                            }else{
                                tempInfo.setRoleStatus(RoleStatus.NeedBuy);
                            }
                        }
                    }else{
                        // A guest's current role is matched by model name, not by id.
                        if (tempInfo.name.equals(LUserSetting.currentModel)) {
                            tempInfo.setSelect(true);
                            tempInfo.setRoleStatus(RoleStatus.Using);
                        } else {
                            tempInfo.setSelect(false);

                            if (tempInfo.isBuy){
                                tempInfo.setRoleStatus(RoleStatus.CanUse);
                            }else{
                                tempInfo.setRoleStatus(RoleStatus.NeedBuy);
                            }
                        }
                    }

                    // Applied after the other rules, so even the selected role becomes NeedDown
                    // when its model is not installed. Its isSelect flag stays true, and the final
                    // branch below then goes through SelectCharbyPos.
                    if(!allCharModels.containsKey(tempInfo.name)){
                        tempInfo.setRoleStatus(RoleStatus.NeedDown);
                    }

                    liveChars.add(tempInfo);
                }
            }
            if(liveChars.size() > 0){
                // Takes the last selected entry when several are flagged. If none is flagged,
                // currentPos and currentRoleInfo keep their earlier values.
                for (int i = 0; i < liveChars.size(); i++) {
                    if(liveChars.get(i).isSelect()){
                        currentUsingPos = i;
                        currentPos = i;
                        currentRoleInfo = liveChars.get(i);
                    }
                }

                if(adapter != null){
                    adapter.clear();
                }
                adapter = new CharsGVAdapter(ChangeCharActivity.this, liveChars);
                // One 80dp column per role, so the grid is a single row that the horizontal scroll
                // view pans. For example, 6 roles make a 480dp wide grid with 6 columns.
                int gridWidth = DensityUtil.dip2px(80) * liveChars.size();
                ViewGroup.LayoutParams para = gv_change_gridView.getLayoutParams();
                para.width = gridWidth;
                gv_change_gridView.setLayoutParams(para);
                // The column count must equal the role count, or the grid would wrap into a second
                // row inside the fixed width.
                gv_change_gridView.setNumColumns(liveChars.size());
                gv_change_gridView.setAdapter(adapter);

                gv_change_gridView.setOnItemClickListener(this);

                if (loading != null) {
                    CustomDialogUtils.closeDialog(loading);
                }

                // A role already in use only needs its price shown and the preview created. Any
                // other status goes through SelectCharbyPos to set the button, text and download
                // panel.
                if(currentRoleInfo.getRoleStatus() == RoleStatus.Using){
                    tv_change_char_jifen.setText(String.valueOf(currentRoleInfo.price));
                    CreatePreCharView();
                }else{
                    SelectCharbyPos(currentPos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes pos the current role, moves the selection flag to it, and sets the bottom button and
     * panels from its status. A NeedDown role whose model has since been installed is first moved
     * to CanUse or NeedBuy. An index out of range throws inside liveChars.get and is only printed,
     * and the earlier state remains.
     */
    private void SelectCharbyPos(int pos) {
        try {
            // Cells are 80dp wide, and this keeps the chosen cell fourth from the left. For
            // example, pos 4 scrolls to 80dp, and pos 0 to 2 clamp to the left edge.
            hsv_change_char.smoothScrollTo(DensityUtil.dip2px(80) * (pos - 3), 0);
            currentPos = pos;
            currentRoleInfo = liveChars.get(pos);

            for (int i = 0; i < liveChars.size(); i++) {
                if (pos == i) {
                    liveChars.get(i).setSelect(true);
                    // Re-checks installed models only for the newly selected role. Other NeedDown
                    // entries keep their status until they are selected.
                    if(liveChars.get(i).getRoleStatus() == RoleStatus.NeedDown){
                        if(allCharModels.containsKey(liveChars.get(i).name)){
                            if(liveChars.get(i).isBuy){
                                liveChars.get(i).setRoleStatus(RoleStatus.CanUse);
                            }else{
                                liveChars.get(i).setRoleStatus(RoleStatus.NeedBuy);
                            }
                        }
                    }
                } else {
                    liveChars.get(i).setSelect(false);
                }
            }
            adapter.notifyDataSetChanged();
            tv_change_char_jifen.setText(String.valueOf(currentRoleInfo.price));
            // The first three states load the preview model through SelectPreChar. NeedDown
            // instead covers the preview with the background image and shows the download panel.
            switch (currentRoleInfo.getRoleStatus()){
                case Using://正在使用
                    ll_change_char_downLoading.setVisibility(View.INVISIBLE);
                    ib_change_char_bottom.setImageResource(R.drawable.custom_change_char_shiyongzhong);

                    SelectPreChar();
                    break;
                case CanUse://可以切换
                    tv_change_char_desc.setText(R.string.live2d_change_char_desc);
                    ll_change_char_downLoading.setVisibility(View.INVISIBLE);
                    ib_change_char_bottom.setImageResource(R.drawable.custom_change_char_shiyong);

                    SelectPreChar();
                    break;
                case NeedBuy://需要兑换
                    tv_change_char_desc.setText(R.string.live2d_change_char_desc);
                    ll_change_char_downLoading.setVisibility(View.INVISIBLE);
                    ib_change_char_bottom.setImageResource(R.drawable.custom_change_char_duihuan);

                    SelectPreChar();
                    break;
                case NeedDown://需要下载
                    // Setting isDownloading here makes the next SelectPreChar reload the model
                    // after installation, even when the preview already names this role.
                    showImage();
                    isDownloading = true;
                    tv_change_char_desc.setText(R.string.live2d_change_char_xiazai_desc);
                    ll_change_char_downLoading.setVisibility(View.VISIBLE);
                    ib_change_char_bottom.setImageResource(R.drawable.custom_change_char_weixiazai);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes roleInfo back into liveChars at currPos. When bClearSelect is true, the entry at
     * usingPos drops to CanUse and currentUsingPos takes the value of the currentPos field, not of
     * the currPos argument. For example, with role 1 in use and role 4 newly set, entry 1 becomes
     * CanUse and currentUsingPos becomes 4. An empty or null list does nothing.
     */
    private void UpdateCharByCurrentRoleInfo(int usingPos, int currPos, RoleInfo roleInfo, boolean bClearSelect) {
        try {
            if(liveChars != null && liveChars.size() > 0){
                if (bClearSelect){
                    //set using pos
                    liveChars.get(usingPos).setRoleStatus(RoleStatus.CanUse);
                    //set curr pos
                    liveChars.set(currPos, roleInfo);

                    currentUsingPos = currentPos;
                }else{
                    // The buy path keeps the role in use as it is and only stores the updated
                    // entry.
                    liveChars.set(currPos, roleInfo);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region 预览操作
    public void CreatePreCharView() {
        // Builds the preview once, sized to the container and using the selected role's name. It
        // reads the container's current width and height, so the container must already be laid
        // out for a usable size and ratio.
        try {
            if (preChar == null) {
                RelativeLayout rl_change_prechar_View = (RelativeLayout) ChangeCharActivity.this.findViewById(R.id.rl_change_prechar_View);
                // Aspect ratio as height over width, stored in a static field that every
                // PreCharView shares. For example, a 1080x1620 container gives 1.5.
                PreCharView.ratio = (float) rl_change_prechar_View.getHeight() / (float) rl_change_prechar_View.getWidth();

                preChar = new PreCharView(this, currentRoleInfo.name, ((baseApplication) getApplication()).mLauncher.get().live2DMgr.getAllModels());
                RelativeLayout.LayoutParams paramsPreChar = new RelativeLayout.LayoutParams(rl_change_prechar_View.getWidth(), rl_change_prechar_View.getHeight());
                paramsPreChar.setMargins(0, 0, 0, 0);
                preChar.setLayoutParams(paramsPreChar);
                // Inserted at index 0, so it is drawn beneath the container's other children.
                rl_change_prechar_View.addView(preChar, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the selected role in the preview. With no preview yet, one is created unless the role
     * still needs its package, in which case the user is asked to download it.
     */
    public void SelectPreChar() {
        if (preChar != null) {
            // != compares String references, not contents. The isDownloading flag forces a reload
            // after a download even when the two references are the same.
            if (preChar.curModel != currentRoleInfo.name || isDownloading) {
                preChar.changeChar(currentRoleInfo.name);

                isDownloading = false;
            }
        } else {
            if (currentRoleInfo.getRoleStatus() != RoleStatus.NeedDown) {
                CreatePreCharView();
            }else{
                CustomDialogUtils.createToastShow(this, "请先下载资源包");
            }
        }
    }

    /**
     * showImage and hideImage switch only between VISIBLE and INVISIBLE. A view in the GONE state
     * is left unchanged.
     */
    public void showImage() {
        if (iv_char_background.getVisibility() == View.INVISIBLE) {
            iv_char_background.setVisibility(View.VISIBLE);
        }
    }

    public void hideImage() {
        if (iv_char_background.getVisibility() == View.VISIBLE) {
            iv_char_background.setVisibility(View.INVISIBLE);
        }
    }
    //endregion

    //region 生命周期
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the share board on a configuration change.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the preview's rendering and shows the background image, so the paused preview is
        // covered when the screen returns.
        if (preChar != null) {
            preChar.onPause();
        }
        showImage();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (preChar != null) {
            preChar.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees both bitmaps that setView created before the activity is torn down.
        if (shareImgObject != null) {
            shareImgObject.recycle();
        }

        ImageUtils.releaseImageViewResouce(iv_char_background);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request codes 10103 or 10104 are treated as a finished share and go
        // straight to StartSuccShareChar, without passing through the share SDK. All other results
        // are forwarded to UMShareAPI so its callbacks fire.
        if (requestCode == 10103 || requestCode == 10104) {
            StartSuccShareChar();
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.SetTitleName(R.string.char_change_title);
        super.SetShareListener(this);

        setContentView(R.layout.change_char_bar);

        // Both collections must exist before setView, because setView starts the role request
        // whose callback fills liveChars and reads allCharModels.
        liveChars = new ArrayList<>();
        allCharModels = ((baseApplication)getApplication()).mLauncher.get().live2DMgr.getAllModels();

        setView();
    }

    private void setView() {
        tv_change_char_desc = (TextView) findViewById(R.id.tv_change_char_desc);

        tv_change_char_jifen = (TextView) findViewById(R.id.tv_change_char_jifen);

        gv_change_gridView = (GridView) findViewById(R.id.gv_chang_gridView);

        ib_change_char_bottom = (ImageView) findViewById(R.id.iv_change_char_bottom);
        ib_change_char_bottom.setOnClickListener(this);
        ll_change_bottom_layout = (LinearLayout) findViewById(R.id.ll_change_bottom_layout);
        // Hidden until a code 0 role list arrives, so the bottom button cannot act on a null
        // currentRoleInfo.
        ll_change_bottom_layout.setVisibility(View.INVISIBLE);

        ll_change_char_downLoading = (LinearLayout) findViewById(R.id.ll_change_char_downLoading);
        ll_change_char_downLoading.setVisibility(View.INVISIBLE);
        downingView = (ArrowDownloadView) findViewById(R.id.arrow_downloading_view);
        downingView.setOnClickListener(this);

        hsv_change_char = (HorizontalScrollView)findViewById(R.id.hsv_change_char);

        iv_char_background = (ImageView) findViewById(R.id.preImage);
        // Decodes the background image subsampled toward one sixth of the screen size, for example
        // 180x320 on a 1080x1920 device, to keep memory low.
        iv_char_background.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(
                getResources(), R.drawable.bg, DeviceUtil.getDeviceWidth(this) / 6, DeviceUtil.getDeviceHeight(this) / 6));

        //分享回调
        mShareListener = new CustomShareListener(this);
        // Decoded with the option from getBitmapOption(2), then scaled to 128x128. The
        // intermediate bitmap is recycled right after, because only the scaled copy is kept.
        Bitmap shareImgOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.umeng_ic_launcher, ImageUtils.getBitmapOption(2));
        shareImgObject = Bitmap.createScaledBitmap(shareImgOriginal, 128, 128, true);
        shareImgOriginal.recycle();

        // Started last, after every view field is bound, because the response handlers write to
        // these views.
        StartGetChars();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap selects the cell at once. The bottom button then acts on the new status.
        SelectCharbyPos(position);
    }

    @Override
    public void onTouchLeftEvent(Context context) {
        // Moves one role right. When that runs past the end, the step is undone. For example, with
        // 5 roles at index 4, currentPos goes to 5, fails the test, and returns to 4 with the
        // "last role" toast. An empty list gives the load-failed toast.
        currentPos++;
        if(currentPos < liveChars.size()){
            SelectCharbyPos(currentPos);
        }else{
            currentPos--;
            if (liveChars.size() > 0) {
                CustomDialogUtils.createToastShow(this, "已经是最后角色...");
            } else {
                CustomDialogUtils.createToastShow(this, "角色加载失败...");
            }
        }
    }

    @Override
    public void onTouchRightEvent(Context context) {
        // Moves one role left and undoes the step below index 0. At index 0 the user gets the
        // "first role" toast, or the load-failed toast if the list is empty.
        currentPos--;
        if(currentPos > -1){
            SelectCharbyPos(currentPos);
        }else{
            currentPos++;
            if (liveChars.size() > 0) {
                CustomDialogUtils.createToastShow(this, "已经是首个角色...");
            } else {
                CustomDialogUtils.createToastShow(this, "角色加载失败...");
            }
        }
    }

    public void StartDownLoadingCharModel(){
        try {
            // The zip is fetched from the resource server using the role's filename.
            String serverUrl = "http://res-server.example/" + currentRoleInfo.filenameZip;
            // Only the last path segment is used for the local name. For example, a filename
            // "pkgs/role.zip" saves to the cache dir as "models/role.zip".
            String savePath = getCacheDir() + "/models/" + serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
            // Removes any earlier copy so that the download starts from an empty file.
            FileManager.deleteFile(savePath);
            // Captured now, because currentRoleInfo can change to another role before the download
            // finishes.
            final String expectedMd5 = currentRoleInfo.md5Zip;

            RequestParams params = new RequestParams(serverUrl);
            params.setSaveFilePath(savePath);
            params.setAutoRename(true);

            x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    // Hides the progress panel once the file is complete, whether or not the check
                    // below passes.
                    if (ll_change_char_downLoading.getVisibility() == View.VISIBLE) {
                        ll_change_char_downLoading.setVisibility(View.INVISIBLE);
                    }

                    // A file that fails the MD5 check is deleted and never unzipped. The user must
                    // tap download again.
                    if (!matchesMd5(file, expectedMd5)) {
                        FileManager.deleteFile(file.getAbsolutePath());
                        downingView.reset();
                        CustomDialogUtils.createToastShow(ChangeCharActivity.this, "资源包校验失败，请重新下载");
                        return;
                    }

                    // Forces the preview reload once the unzipped model is selected again.
                    isDownloading = true;

                    // The path is passed through mHandler. StartUNZip then runs on the handler's
                    // thread and shows its dialog there.
                    Message msg = new Message();
                    msg.what = OPEN_UNZIP_DIALOG;
                    msg.obj = file.getAbsolutePath();
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Only resets the arrow view and informs the user. The role stays NeedDown, so
                    // it can be tried again.
                    downingView.reset();

                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "下载失败，请检查网络和SD卡");
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                    downingView.reset();

                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "下载任务取消");
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel. It hides the panel and resets the arrow
                    // view in every case.
                    if (ll_change_char_downLoading.getVisibility() == View.VISIBLE) {
                        ll_change_char_downLoading.setVisibility(View.INVISIBLE);
                    }
                    downingView.reset();
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {
                    // Clears any earlier progress before starting the arrow animation.
                    downingView.reset();
                    downingView.startAnimating();
                }

                @Override
                public void onLoading(long total, long current, boolean downloading) {
                    Log.i("文件下载进度", "current：" + current + "，total：" + total);
                    // Converts bytes to a whole percent. For example, 512 of 2048 bytes gives
                    // 0.25, which becomes 25. If total is 0, the float division gives NaN or
                    // infinity, and the int cast turns that into 0 or Integer.MAX_VALUE.
                    float progress = (float) current / (float) total;

                    int curProgress = (int) (progress * 100);
                    downingView.setProgress(curProgress);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams the file through MD5 in 8 KB blocks and compares the hex digest with the expected
     * value. A null file or expected value, a read error or a missing algorithm all yield false.
     */
    private static boolean matchesMd5(File file, String expected) {
        if (file == null || expected == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The & 0xff turns a signed byte into 0 to 255, and %02x pads it to two lowercase
                // hex digits. For example, byte 0x0a gives "0a", so 16 bytes give a 32-character
                // string.
                sb.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case and surrounding whitespace in the expected value, so an
            // uppercase hash from the server still matches.
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed whether hashing succeeded or failed. A failure on close is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void StartBuyChar() {
            try {
                // Only logged-in users can buy. A guest gets a toast here, although StartFunc
                // already sends guests to the login screen before this point.
                if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()) {
                    loading = CustomDialogUtils.createLoadingDialog(ChangeCharActivity.this, "兑换角色...", true);

                    ServerUtils.Post_BuyChar(currentRoleInfo.id, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The dialog closes first, so it also goes away on a non-200 status or
                            // a malformed body.
                            if (loading != null) {
                                CustomDialogUtils.closeDialog(loading);
                            }

                            if (statusCode == 200) {
                                String stringResult = new String(responseBody);
                                if (stringResult.startsWith("{")) {
                                    try {
                                        JSONObject obj = new JSONObject(stringResult);

                                        // On code 0 the role becomes bought and CanUse. It is
                                        // stored without touching the role in use, and
                                        // SelectCharbyPos redraws the button as "use".
                                        if (obj.getInt("code") == 0) {
                                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, "兑换角色成功,可以使用");
                                            currentRoleInfo.isBuy = true;
                                            currentRoleInfo.setRoleStatus(RoleStatus.CanUse);
                                            UpdateCharByCurrentRoleInfo(currentUsingPos, currentPos, currentRoleInfo, false);
                                            SelectCharbyPos(currentPos);

                                            Map<String, String> map_value = new HashMap<String, String>();
                                            map_value.put("name", currentRoleInfo.name);
                                            MobclickAgent.onEventValue(ChangeCharActivity.this, "buy_char", map_value, 1);

                                        } else {
                                            // Any non-zero code shows the server's message in a
                                            // warning dialog that closes itself and clears
                                            // warnDialog.
                                            warnDialog = CustomDialogUtils.createWarnDialog(ChangeCharActivity.this, obj.getString("msg"), true, true, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (warnDialog != null) {
                                                        CustomDialogUtils.closeDialog(warnDialog);
                                                        warnDialog = null;
                                                    }
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "返回json格式异常...");
                                }
                            } else {
                                CustomDialogUtils.createToastShow(ChangeCharActivity.this, "未知错误...");
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            try {
                                Log.e("ChangeCharActivity", String.valueOf(statusCode));
                                if (error != null) {
                                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, error.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (loading != null) {
                                    CustomDialogUtils.closeDialog(loading);
                                }
                            }
                        }
                    });
                } else {
                    CustomDialogUtils.createToastShow(this, "登录账号后，才可以兑换角色哦");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void StartSetUsingChar() {
        try {
            // A logged-in user changes the role only after the server confirms. A guest's change
            // is applied locally at once in the else branch.
            if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()) {
                loading = CustomDialogUtils.createLoadingDialog(ChangeCharActivity.this, "设置桌面角色...", true);

                ServerUtils.Post_SetUsing_Char(currentRoleInfo.id, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (loading != null) {
                            CustomDialogUtils.closeDialog(loading);
                        }
                        if (statusCode == 200) {
                            String stringResult = new String(responseBody);
                            if (stringResult.startsWith("{")) {
                                try {
                                    JSONObject obj = new JSONObject(stringResult);

                                    if (obj.getInt("code") == 0) {
                                        // Marks the role Using, demotes the previous one to CanUse
                                        // through UpdateCharByCurrentRoleInfo, and then redraws.
                                        currentRoleInfo.setRoleStatus(RoleStatus.Using);
                                        UpdateCharByCurrentRoleInfo(currentUsingPos, currentPos, currentRoleInfo, true);
                                        //refresh view
                                        SelectCharbyPos(currentPos);

                                        // These two preference keys record that the role changed
                                        // and which model name is now current. Both are written
                                        // only after the local update.
                                        SharedPreManager.setBoolToShared(ChangeCharActivity.this, "ischangechar", true);
                                        SharedPreManager.setStringToShared(ChangeCharActivity.this, "currentmodel", currentRoleInfo.name);
                                    } else {
                                        CustomDialogUtils.createToastShow(ChangeCharActivity.this, "设置桌面角色失败,"+obj.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CustomDialogUtils.createToastShow(ChangeCharActivity.this, "返回json格式异常...");
                            }
                        } else {
                            CustomDialogUtils.createToastShow(ChangeCharActivity.this, "未知错误...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Log.e("ChangeCharActivity", String.valueOf(statusCode));
                            if (error != null) {
                                CustomDialogUtils.createToastShow(ChangeCharActivity.this, error.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (loading != null) {
                                CustomDialogUtils.closeDialog(loading);
                            }
                        }
                    }
                });
            } else {
                // Guest path: the same local update and preferences as the server path, without
                // any network call.
                currentRoleInfo.setRoleStatus(RoleStatus.Using);
                UpdateCharByCurrentRoleInfo(currentUsingPos, currentPos, currentRoleInfo, true);

                //refresh view
                SelectCharbyPos(currentPos);

                SharedPreManager.setBoolToShared(ChangeCharActivity.this, "ischangechar", true);
                SharedPreManager.setStringToShared(ChangeCharActivity.this, "currentmodel", currentRoleInfo.name);
            }

            // Logged right after the call is sent, so a later server failure is still counted.
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("name", currentRoleInfo.name);
            MobclickAgent.onEventValue(ChangeCharActivity.this, "change_char", map_value, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void StartUNZip(String filePath){
        try {
            // Created with false, unlike the other loading dialogs. It is closed on completion, on
            // failure and when extraction throws.
            zipDialog =  CustomDialogUtils.createLoadingDialog(ChangeCharActivity.this, "资源解压中...", false);

            // Extracts into the "live2d/models" folder under the files cache and reports progress
            // to the consumer through ZipMsgInfo messages.
            ZipManager.doExtractFile(
                    filePath,
                    FileManager.getCacheDirectory(CacheType.Files,"live2d/models").getAbsolutePath(),
                    new Consumer<ZipMsgInfo>() {
                        @Override
                        public void accept(ZipMsgInfo msg) throws Exception {

                            switch (msg.type) {
                                // On completion the launcher reloads its models. SelectCharbyPos
                                // then re-checks allCharModels, so the role can leave NeedDown and
                                // the preview reloads because isDownloading is set.
                                case 3://解压完成
                                    Log.e("ChangeCharActivity", "解压完成");

                                    ((baseApplication) getApplication()).mLauncher.get().live2DMgr.loadModelsFromRES();

                                    if (zipDialog != null) {
                                        CustomDialogUtils.closeDialog(zipDialog);
                                    }
                                    //refresh view
                                    SelectCharbyPos(currentPos);
                                    break;
                                // On failure the dialog closes and a toast is shown. The role
                                // stays NeedDown, so the user can download again.
                                case 2://解压失败
                                    Log.e("ChangeCharActivity", "解压失败: " + msg.msg);

                                    if (zipDialog != null) {
                                        CustomDialogUtils.closeDialog(zipDialog);
                                    }
                                    CustomDialogUtils.createToastShow(ChangeCharActivity.this, "解压资源失败");
                                    break;
                                case 1://解压进度
                                    Log.e("ChangeCharActivity", "解压进度信息: " + msg.msg);
                                    break;
                            }
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
            // Covers exceptions thrown while starting extraction, before any consumer message
            // arrives.
            if (zipDialog != null) {
                CustomDialogUtils.closeDialog(zipDialog);
            }
        }
    }

    //region 点击事件
    @Override
    public void onClick(View v) {
        // One listener serves the share button, the download arrow, the bottom button and the two
        // buy dialog buttons, because StartFunc passes this activity to createBuyDialog.
        switch (v.getId()) {
            case R.id.custom_activity_share:
                StartShareChar();
                break;
            case R.id.arrow_downloading_view:
                StartDownLoadingCharModel();
                break;
            case R.id.iv_change_char_bottom:
                StartFunc();
                break;
            case R.id.ib_dialog_buy_cancel:
                if (buyDialog != null) {
                    CustomDialogUtils.closeDialog(buyDialog);
                    buyDialog = null;
                }
                break;
            // Confirming closes the dialog and clears the field before buying. Clearing buyDialog
            // lets StartFunc open a new dialog next time.
            case R.id.ib_dialog_buy_ok:
                if (buyDialog != null) {
                    CustomDialogUtils.closeDialog(buyDialog);
                    buyDialog = null;
                }
                StartBuyChar();
                break;
            default:
                break;
        }
    }

    private void StartLogin() {
        try{
            // Sends the user to the account screen and finishes this activity. The role list is
            // fetched again when the screen is reopened.
            Intent intent=new Intent();
            intent.setClass(this, UserHomeActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void StartFunc() {
        try {
            // The bottom button acts on the highlighted role's status: Using does nothing, CanUse
            // sets it as the desktop role, NeedBuy asks to buy or log in, and NeedDown downloads.
            // A null currentRoleInfo throws and is only printed.
            switch (currentRoleInfo.getRoleStatus()){
                case Using:

                    break;
                case CanUse://可以切换
                    StartSetUsingChar();
                    break;
                case NeedBuy://需要兑换
                    if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()){
                        // The null check keeps a second tap from opening a second dialog while one
                        // is showing.
                        if (buyDialog == null) {
                            buyDialog = CustomDialogUtils.createBuyDialog(this, "您将消耗\"妖气值\"\n兑换当前角色", false, false, this);
                        }
                    }else{
                        StartLogin();
                    }
                    break;
                case NeedDown://需要下载
                    StartDownLoadingCharModel();
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    //endregion
}

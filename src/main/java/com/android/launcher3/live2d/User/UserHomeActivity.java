/*
 * Shows the account home screen and runs the share-for-points flow. onCreate builds the views,
 * then either asks the server for the profile with the stored certkey or opens the login screen;
 * on success either path feeds LoadingUserInfo. LoadingUserInfo writes the reply into the shared
 * UserInfo held by the application's launcher and fills the header, counters and role grid.
 * Sharing starts in StartShareChar, which fetches share text in the background while opening the
 * share board. A reported success from CustomShareListener, or request code 10103 or 10104 in
 * onActivityResult, calls StartSuccShareChar to post the share and raise the daily bar.
 */
package com.android.launcher3.live2d.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.live2d.ChangeCharActivity;
import com.android.launcher3.live2d.SettingSystemInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrarix.live.launcher.R;
import com.valrarix.live.launcher.baseApplication;
import com.valrarix.live.live2d.LAppDefine;
import com.valrarix.live2d.custom.CustomDialogUtils;
import com.valrarix.live2d.custom.TextProgressBar;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * 账号主页 (登陆)
 */
public class UserHomeActivity extends UserBaseShareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Header bitmap owned by this activity: the offline image until the profile loads, then the
     * online one; the old bitmap is recycled when LoadingUserInfo replaces it, and the last one is
     * recycled in onDestroy.
     */
    private Bitmap bitmapTitle;
    /**
     * Rebuilt on every StartShareChar call and used only to open the share board; each actual
     * share is sent through a new ShareAction built in the board's click callback.
     */
    private ShareAction mShareAction;//友盟分享
    //友盟分享监听对象
    private UMShareListener mShareListener;

    /**
     * Set once the settings screen has been launched, so repeated taps before finish takes effect
     * start it only once.
     */
    private boolean isOpening = false;

    /**
     * The share fields start empty and are filled asynchronously from the Get_getShareInfo reply;
     * an empty shareUrl is how the share board click tells that the reply has not arrived yet.
     * shareId is sent with the share_success1 statistics event.
     */
    private String shareId = "";
    private String shareTitle = "";   //分享内容
    private String shareDesc = "";   //分享描述
    private String shareUrl = "";     //分享链接
    private String shareImgUrl = "";   //分享图片地址（网络）
    /**
     * A 128x128 copy of the launcher icon made in onCreate and used as the thumbnail for every
     * share; recycled in onDestroy.
     */
    private Bitmap shareImgObject = null;   //分享图片对象（本地）


    private ImageView iv_home_title;
    private TextView tv_home_nick;
    private TextView tv_home_gz;
    private TextView tv_home_empiric;
    private TextView tv_home_setting;
    private TextProgressBar pb_home_todayNum;
    private GridView gv_home_chars;


    private Dialog loading;
    /**
     * Points at this activity; the network callbacks use it to show toasts.
     */
    private Activity mContext;


    /**
     * Recreated in LoadingUserInfo over the shared role list; the grid's item listener is attached
     * only in the same step, so onItemClick never sees it null.
     */
    private CharsGVAdapter adapter;


    /**
     * 界面加载
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.SetTitleName(R.string.live2d_userHome);
        super.SetShareListener(this);
        setContentView(R.layout.live2d_user_home);

        mContext = this;


        iv_home_title = (ImageView) findViewById(R.id.iv_home_headImg);
        // Shows the offline header image until LoadingUserInfo swaps in the online one.
        if (bitmapTitle == null)
            bitmapTitle = BitmapFactory.decodeResource(getResources(), R.drawable.custom_home_title_offline);
        iv_home_title.setImageBitmap(bitmapTitle);

        tv_home_nick = (TextView) findViewById(R.id.tv_home_nick);

        tv_home_empiric = (TextView) findViewById(R.id.tv_home_cmoney);

        tv_home_gz = (TextView) findViewById(R.id.tv_home_gzsm);
        tv_home_gz.setOnClickListener(this);

        tv_home_setting = (TextView) findViewById(R.id.tv_home_setting);
        tv_home_setting.setOnClickListener(this);

        pb_home_todayNum = (TextProgressBar) findViewById(R.id.pb_home_progress);
        // Max 50 matches the daily cap in the rules toast, so the bar is full at the limit; it
        // stays at 0 until todaynum arrives.
        pb_home_todayNum.setMax(50);
        pb_home_todayNum.setProgress(0);

        gv_home_chars = (GridView) findViewById(R.id.gv_home_grid_view);


        //分享
        mShareListener = new CustomShareListener(this);
        // Decodes the launcher icon with ImageUtils.getBitmapOption(2), scales it to 128x128 for
        // share thumbnails, then recycles the decoded source, since only the scaled copy is kept.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.umeng_ic_launcher, ImageUtils.getBitmapOption(2));
        shareImgObject = Bitmap.createScaledBitmap(icon, 128, 128, true);
        icon.recycle();


        //检测当前是否登陆
        if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()) {
            // Already logged in: refresh the profile with the stored certkey. Otherwise the login
            // screen's answer is handled in onActivityResult.
            StartGetUserInfo();
        } else {
            StartLogin();
        }

    }


    /**
     * 网络获取用户信息
     */
    private void StartGetUserInfo() {
        try {

            // Kept in the loading field so both callbacks can close it; StartSuccShareChar reuses
            // the same field.
            loading = CustomDialogUtils.createLoadingDialog(UserHomeActivity.this, "加载用户信息...", false);

            //向服务器获取用户信息
            ServerUtils.Get_UserInfo(((baseApplication) getApplication()).mLauncher.get().userInfo.getCertkey(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only a 200 reply whose body begins with '{' is parsed. Code 0 loads the
                    // profile; any other code shows the server's msg and opens login again. Either
                    // way the dialog is closed at the end.
                    if (statusCode == 200) {
                        // Decodes the body with the platform default charset before the JSON
                        // check.
                        String str = new String(responseBody);
                        if (str.startsWith("{")) {
                            try {
                                JSONObject object = new JSONObject(str);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    LoadingUserInfo(str);
                                } else {
                                    CustomDialogUtils.createToastShow(mContext, "验证失效," + object.getString("msg"));
                                    // The new login's result comes back through onActivityResult,
                                    // the same way as the first login.
                                    StartLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-JSON bodies and non-200 statuses are only logged; the user just
                            // sees the dialog close.
                            Log.e("UserHomeActivity", "返回json格式异常...");
                        }
                    } else {
                        Log.e("UserHomeActivity", "未知错误...");
                    }

                    if (loading != null) CustomDialogUtils.closeDialog(loading);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Logs the status and shows the error text; the finally block closes the
                    // dialog even if showing the error throws.
                    try {
                        Log.e("UserHomeActivity", String.valueOf(statusCode));
                        if (error != null) {
                            Log.e("UserHomeActivity", error.getMessage());
                            CustomDialogUtils.createToastShow(mContext, error.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (loading != null) CustomDialogUtils.closeDialog(loading);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载用户信息
     *
     * @param data
     */
    private void LoadingUserInfo(String data) {
        // Expects a top-level object with an 'info' object (tel, nickname, avater, empiric,
        // todaynum, curcharid) and an optional 'chars' array. A missing key throws JSONException,
        // caught at the end, which stops the update part-way with the earlier steps already
        // applied.
        try {
            JSONObject object = new JSONObject(data);
            // setUserInfo marks the shared UserInfo as logged in and stores tel as the account
            // number; password and certkey are passed as empty strings, so the stored certkey is
            // replaced with an empty string.
            JSONObject dataObject = object.getJSONObject("info");

            //存储用户信息到类中
            ((baseApplication) getApplication()).mLauncher.get().userInfo.setUserInfo(dataObject.getString("tel"), "", dataObject.getString("nickname"),
                    dataObject.getString("avater"), "", dataObject.getInt("empiric") , dataObject.getInt("todaynum"));


            // Recycles the previous header bitmap before decoding the online one, so only one
            // header bitmap is held at a time.
            if (bitmapTitle != null)
                bitmapTitle.recycle();
            bitmapTitle = BitmapFactory.decodeResource(getResources(), R.drawable.custom_home_title);
            iv_home_title.setImageBitmap(bitmapTitle);


            tv_home_nick.setText(dataObject.getString("nickname"));

            tv_home_empiric.setText(String.valueOf(dataObject.getInt("empiric")));

            // todaynum sets the bar directly; with max 50, any larger value shows as a full bar.
            pb_home_todayNum.setProgress(dataObject.getInt("todaynum"));

            /*
            * 拥有的角色
            *
            * */
            if (object.has("chars")) {
                ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().clear();
                // The shared role list was just cleared and is refilled in server order. Every key
                // listed is required, so one incomplete entry aborts the loop, keeps only the
                // roles parsed before it, and skips curcharid and the grid setup.
                JSONArray array = object.getJSONArray("chars");
                JSONObject obj;
                for (int i = 0, iMax = array.length(); i < iMax; i++) {
                    obj = array.getJSONObject(i);
                    // filename, md5 and size describe the role's zip; id stays a string, and
                    // setCurcharid matches it against curcharid as text.
                    RoleInfo item = new RoleInfo();
                    item.title = obj.getString("title");
                    item.preimgurl = obj.getString("preimgurl");
                    item.bigimgurl = obj.getString("bigimgurl");
                    item.count = obj.getInt("count");
                    item.desc = obj.getString("desc");
                    item.filenameZip = obj.getString("filename");
                    item.md5Zip = obj.getString("md5");
                    item.sizeZip = obj.getLong("size");
                    item.id = obj.getString("id");
                    item.isBuy = obj.getBoolean("isBuy");
                    item.name = obj.getString("name");
                    item.price = obj.getInt("price");
                    item.lastusetime = obj.getLong("lastusetime");
                    ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().add(item);
                }
            }
            //获取当前角色 curcharid
            ((baseApplication) getApplication()).mLauncher.get().userInfo.setCurcharid(dataObject.getInt("curcharid"));

            //加载
            if (((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().size() > 0) {
                if (adapter != null)
                    adapter.clear();
                adapter = new CharsGVAdapter(this, ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles());

                ViewGroup.LayoutParams params = gv_home_chars.getLayoutParams();

                // Sizes the grid as a single row: width is 80dp per role and the column count
                // equals the role count, e.g. 4 roles give a 320dp-wide grid with 4 columns.
                int w = DensityUtil.dip2px(80);
                params.width = ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().size() * w;

                gv_home_chars.setLayoutParams(params);

                gv_home_chars.setNumColumns(((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().size());
                gv_home_chars.setAdapter(adapter);
                // Item clicks are wired only when at least one role exists.
                gv_home_chars.setOnItemClickListener(this);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启登陆界面
     */
    private void StartLogin() {
        try {

            // The login screen answers through onActivityResult under REQ_CODE_LOGIN; a non-OK
            // result there also closes this screen.
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivityForResult(intent, LAppDefine.REQ_CODE_LOGIN);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens settings and closes this screen; isOpening stops a second launch.
     */
    private void StartSystemSet() {
        try {
            if (!isOpening) {
                Intent intent = new Intent(this, SettingSystemInfo.class);
                startActivityForResult(intent, 1);
                isOpening = true;
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * activity 回传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1, REQ_CODE_LOGIN, is used by both the login screen and system settings.
        // Only an OK result whose extras hold "code" true loads the returned "data" string. It must
        // have the same shape as the Get_UserInfo reply, with "info" and optionally "chars". Any
        // other outcome closes this screen.
        if (requestCode == LAppDefine.REQ_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LAppDefine.REQ_CODE_LOGIN: {
                    if (data.getExtras().getBoolean("code")) {
                        LoadingUserInfo(data.getExtras().getString("data"));
                    } else {
                        finish();
                    }
                    break;
                }
                default:
                    finish();
                    break;
            }
        } else if (requestCode == LAppDefine.REQ_CODE_LOGIN && resultCode != Activity.RESULT_OK) {
            finish();
        } else if (requestCode == 10103 || requestCode == 10104) {
            // Request code 10103 or 10104 counts as a finished share and claims the reward
            // directly, whatever the resultCode. Every other code goes to UMShareAPI so the share
            // library can deliver its callbacks.
            StartSuccShareChar();
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {

        // Recycles the two bitmaps this activity decoded before the base cleanup runs; nothing may
        // draw them after this.
        if (bitmapTitle != null)
            bitmapTitle.recycle();
        if (shareImgObject != null)
            shareImgObject.recycle();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three below fall through with no action.
        switch (v.getId()) {
            case R.id.custom_activity_share: {
                //分享
                StartShareChar();
                break;
            }
            case R.id.tv_home_gzsm: {
                // The daily cap of 50 in this text matches the progress bar max set in onCreate
                // and the below-50 check in StartSuccShareChar.
                CustomDialogUtils.createToastTitleShow(this, "规则说明", "1、分享livepet可以获取妖气值" + "\n"
                        + "2、每日可获取妖气值上限为" + "50" + "\n"
                        + "3、妖气值可用于兑换角色");
                break;
            }
            case R.id.tv_home_setting:
                StartSystemSet();
                break;
        }
    }

    /**
     * 角色选择框
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks only the tapped role as selected in the shared list, e.g. position 2 of 4 sets
        // index 2 true and 0, 1 and 3 false. It then opens ChangeCharActivity and closes this
        // screen; the selection lives in UserInfo, so it outlives this activity.
        for (int i = 0; i < ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().size(); i++) {
            if (position == i) {
                ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().get(i).setSelect(true);
            } else {
                ((baseApplication) getApplication()).mLauncher.get().userInfo.getUseRoles().get(i).setSelect(false);
            }
        }
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(x.app(), ChangeCharActivity.class);
        startActivity(intent);

        finish();
    }


    /***********************************************************************************************/

    private void StartShareChar() {
        //获取分享信息内容
        ServerUtils.Get_getShareInfo(new AsyncHttpResponseHandler() {
            // The share-info request and the board run side by side: the board opens at once, and
            // the fields its click callback reads are filled whenever this reply lands.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only code 0 with a 'data' object updates the fields. title and desc are
                // URL-decoded as UTF-8, while img and url are stored as sent. Each key is
                // optional, so a missing one keeps the value from an earlier call.
                if (statusCode == 200) {
                    String str = new String(responseBody);
                    if (str.startsWith("{")) {
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("code");
                            if (code == 0) {
                                if (object.has("data")) {
                                    JSONObject obj = object.getJSONObject("data");

                                    try {
                                        //标题
                                        if (obj.has("title"))
                                            shareTitle = URLDecoder.decode(obj.getString("title"), "utf-8");
                                        //描述
                                        if (obj.has("desc"))
                                            shareDesc = URLDecoder.decode(obj.getString("desc"), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (obj.has("img")) shareImgUrl = obj.getString("img");
                                    if (obj.has("url")) shareUrl = obj.getString("url");
                                    // id arrives as an int and is kept as text for the statistics
                                    // map.
                                    if (obj.has("id")) shareId = String.valueOf(obj.getInt("id"));

                                    // A non-empty image name is turned into a full address by
                                    // prefixing the share host; an empty one stays empty.
                                    if (!shareImgUrl.equals(""))
                                        shareImgUrl = "http://share.example/" + shareImgUrl;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomDialogUtils.createToastShow(UserHomeActivity.this, "返回json格式异常...");
                    }
                } else
                    CustomDialogUtils.createToastShow(UserHomeActivity.this, "获取分享信息异常");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures only toast; shareUrl stays empty, so board clicks are refused until a
                // later call succeeds.
                CustomDialogUtils.createToastShow(UserHomeActivity.this, "获取分享信息异常");
            }
        });

        //友盟分享
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE
                        , SHARE_MEDIA.QQ
                        , SHARE_MEDIA.QZONE
                        , SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Nothing is shared until the share info has arrived.
                        if (shareUrl.equals("")) {
                            CustomDialogUtils.createToastShow(UserHomeActivity.this, "获取分享信息异常");
                            return;
                        }
                        //分享图标
                        UMImage thumb = new UMImage(UserHomeActivity.this, shareImgObject);
                        thumb.compressFormat = Bitmap.CompressFormat.PNG;
                        // SINA gets a text post with title, description and url plus the
                        // thumbnail; every other platform gets a web card built from the url with
                        // title, description and thumbnail. Both report to mShareListener.
                        if (share_media == SHARE_MEDIA.SINA)
                            new ShareAction(UserHomeActivity.this)
                                    .withText(shareTitle + "\n" + shareDesc + " " + shareUrl)
                                    .withMedia(thumb)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener)
                                    .share();
                        else {
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle(shareTitle);//标题
                            web.setDescription(shareDesc);//描述
                            web.setThumb(thumb);

                            new ShareAction(UserHomeActivity.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener)
                                    .share();
                        }
                    }
                });

        //配置分享
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM); // 分享板的显示位置
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR); // circle圆形，square方形
        // 显示打开分享板
        mShareAction.open(config);

        // Counts each opening of the board as a share_start event, whether or not a share follows.
        MobclickAgent.onEvent(this, "share_start");
    }

    /**
     * 分享成功,获取妖气值
     */
    public void StartSuccShareChar() {
        // Records share_success1 with the current shareId. Then, only for a logged-in user, it
        // posts the share; a code 0 reply adds 5 to the daily bar while it is below 50, e.g. 45
        // becomes 50 and 50 stays 50. A logged-out user only gets a toast saying the reward needs
        // an account.
        try {
            //添加分享统计
            Map<String, String> map_value = new HashMap<String, String>();
            map_value.put("shareId", shareId);
            MobclickAgent.onEventValue(this, "share_success1", map_value, 1);
            //分享
            if (((baseApplication) getApplication()).mLauncher.get().userInfo.isLogin()) {
                loading = CustomDialogUtils.createLoadingDialog(this, "", true);
                ServerUtils.Post_Share(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Closes the dialog before any parsing, so a parse error cannot leave it
                        // open.
                        if (loading != null) CustomDialogUtils.closeDialog(loading);

                        if (statusCode == 200) {
                            String str = new String(responseBody);
                            if (str.startsWith("{")) {
                                try {
                                    JSONObject object = new JSONObject(str);
                                    int code = object.getInt("code");
                                    if (code == 0) {
                                        CustomDialogUtils.createToastShow(UserHomeActivity.this, "分享成功,获取妖气值");
                                        //添加进度
                                        if (pb_home_todayNum != null && pb_home_todayNum.getProgress() < 50)
                                            pb_home_todayNum.setProgress(pb_home_todayNum.getProgress() + 5);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CustomDialogUtils.createToastShow(UserHomeActivity.this, "返回json格式异常...");
                            }
                        } else {
                            CustomDialogUtils.createToastShow(UserHomeActivity.this, "未知错误...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Log.e("UserHomeActivity", String.valueOf(statusCode));
                            if (error != null) {
                                CustomDialogUtils.createToastShow(UserHomeActivity.this, error.getMessage());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (loading != null) CustomDialogUtils.closeDialog(loading);
                        }
                    }
                });
            } else {

                CustomDialogUtils.createToastShow(this, "登录账号后，分享成功,可以获得妖气值");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //成功回调  分享获取经验;  妖气值
    private static class CustomShareListener implements UMShareListener {

        /**
         * Weak reference so a late share callback does not keep a finished activity alive; each
         * callback that uses the activity returns early once it is cleared.
         */
        private WeakReference<UserHomeActivity> mActivity;

        private CustomShareListener(UserHomeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The activity may be gone by the time the share app answers.
            if (mActivity.get() == null) return;
            // Platforms in this list get no toast and no reward; only the others count as a
            // completed share and call StartSuccShareChar.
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
                mActivity.get().StartSuccShareChar();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (mActivity.get() == null) return;
            // Same exclusion list as onResult: only the other platforms show the failure toast and
            // log the error message.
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
            // Cancellation shows a toast for every platform, with no exclusion list.
            CustomDialogUtils.createToastShow(mActivity.get(), "分享取消");
        }
    }

}

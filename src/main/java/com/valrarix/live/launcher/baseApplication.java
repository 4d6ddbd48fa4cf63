/*
 * Application class that sets up the third-party SDKs. The constructor registers the sharing
 * platform keys, attachBaseContext installs MultiDex, and onCreate initializes xUtils and then
 * starts the SDKs on two background threads. One thread runs the common Umeng setup and then push;
 * the other runs sharing and analytics. Custom push messages are parsed as JSON on the main thread
 * and passed to the launcher held in mLauncher, and every registration result is announced by
 * broadcasting UPDATE_STATUS_ACTION.
 */
package com.valrarix.live.launcher;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.launcher3.Launcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class baseApplication extends Application {
	/**
	 * 应用程序使用Launcher进行管理
	 */
	public WeakReference<Launcher> mLauncher;
	private static final String TAG = baseApplication.class.getName();
    /**
     * Broadcast after push registration whether it succeeds or fails.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.live.action.UPDATE_STATUS";
    public String device_token="";

	@Override
	public void onCreate() {
		super.onCreate();
        //初始化xUtils
		x.Ext.init(this);
        //初始化各类SDK方法
        InitSDK();
    }
    /**
     * Runs before attachBaseContext and onCreate, so it makes only static configuration calls and
     * no context is used.
     */
    public baseApplication(){
        //各个平台的配置
        //微信聊天   微信新浪
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        ////新浪微博 (第三个参数为回调地址)
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","http://sns.whalecloud.com");
        ////QQ好友 QQ空间
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
    }
    /**
     * 初始化SDK（友盟等）
     */
    private void InitSDK(){

        // The two threads run at the same time; the try covers only creating and starting them,
        // not the code they later run.
        try{
            //异步初始化友盟Push推送
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Logging and encryption are set before UMConfigure.init, and push is started
                    // only after init on the same thread.
                    UMConfigure.setLogEnabled(false);
                    UMConfigure.setEncryptEnabled(false);
                    UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "SSS", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
                    Config.DEBUG = false;
                    //初始化Push服务
                    initUpush();
                }
            }.start();
            //异步初始化友盟分享SDK
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    //初始化分享服务
                    initUshare();
                    //初始化分析服务
                    initUAnalytics();
                }
            }.start();

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    //友盟 统计分析服务
    private void initUAnalytics(){
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
    /**
     * 加载android.support.multidex类库
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called right after super.attachBaseContext so the extra dex files are loaded before
        // onCreate uses their classes.
        MultiDex.install(this);
    }

    /**
     * Created in initUpush on a background thread but bound to the main looper, so posted work
     * runs on the UI thread.
     */
    private Handler handler;

    /**
     * 初始化UPush友盟推送服务
     */
    private void initUpush(){
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        handler =new Handler(getMainLooper());

        mPushAgent.setNotificationPlaySound(0);

        mPushAgent.setNotificaitonOnForeground(true);//设置前台显示

        //设置消息免打扰
        mPushAgent.setNoDisturbMode(23,0,7,0);

        mPushAgent.setMuteDurationSeconds(90);

        mPushAgent.setDisplayNotificationNumber(0);//不显示Push消息的数目

        //消息处理器
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Moved to the main thread because the launcher methods change its UI. An empty
                // payload, a payload without "code", or a code other than 1 or 2 does nothing; for
                // example, {"code":2} opens the settings dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("LivePet",msg.custom);
                        if(msg.custom.equals(""))
                            return;

                        try {
                            JSONObject obj = new JSONObject(msg.custom);
                            if (obj.has("code")) {
                                switch (obj.getInt("code")) {
                                    case 1://升级版本
                                        if (mLauncher != null && mLauncher.get() != null)
                                            mLauncher.get().getUpdateInfo();
                                        break;
                                    case 2://打开设置窗口
                                        if (mLauncher != null && mLauncher.get() != null)
                                            mLauncher.get().openSettingDialog();
                                        break;
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            //自定义通知栏样式的回调方法
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification notification;
                // Builder id 1 uses the app's own notification layout with title, text and icons;
                // every other id uses the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.umeng_upush_notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        notification = builder.getNotification();
                        break;
                    default:
                        //默认样式
                        notification = super.getNotification(context, msg);
                        break;
                }
                return notification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // Both outcomes send the same broadcast, so listeners refresh either way; the device token
        // is only logged.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                UmLog.i(TAG, "device token: " + deviceToken);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String s, String s1) {
                UmLog.i(TAG, "register failed: " + s + " " + s1);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }});
    }
    private void initUshare(){
        // Obtaining the share API instance is what initializes the sharing service.
        UMShareAPI.get(this);
    }
}

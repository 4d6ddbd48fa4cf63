/*
 * Runs the forgotten-password screen: the user enters a phone number, asks the server for a
 * verification code, then submits that code with a new password. Both requests go through
 * ServerUtils with a loading dialog that stays up until the response handler closes it. A
 * successful code request starts a countdown: a Timer thread lowers `times` each second and posts
 * messages to the main-thread `handler`, which shows the seconds left on the send button and later
 * re-enables it. A successful reset returns RESULT_OK with a true "code" extra and finishes;
 * onDestroy stops any running countdown.
 */
package com.android.launcher3.live2d.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrarix.live.launcher.R;
import com.valrarix.live2d.custom.CustomDialogUtils;
import com.valrarix.live2d.custom.PhoneFormatUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetActivity extends UserBaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
    /**
     * Holds this activity so the anonymous response handlers can show toasts, set the result and
     * finish it.
     */
    private Activity mContext;

    private EditText et_iphone;
    private EditText et_code;
    private EditText et_password;

    private Button btn_Send;
    private Button btn_Reset;
    private ImageView iv_showPassword;

    /**
     * Bound to the phone field at creation; both requests remove spaces from that field's text
     * before sending.
     */
    private PhoneFormatUtils phoneFormatUtils;
    /**
     * Shared by both requests: each new request replaces it, and the response callbacks close
     * whatever it refers to at that moment.
     */
    private Dialog loading;

    /**
     * False means the password is masked; the eye icon flips it on each tap.
     */
    private Boolean isShowPassword=false;
    /**
     * The timer and its task are created lazily by StartTimer and cleared by StopTimer, so a null
     * pair means no countdown is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown, written from the Timer thread.
     */
    private int times;
    /**
     * Message codes read by `handler`: RUNNING updates the countdown text, STOP restores the
     * button.
     */
    private final int TIMER_EVENT_RUNNING=1;
    private final int TIMER_EVENT_STOP=2;

    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.SetTitleName(R.string.live2d_userReset);
        setContentView(R.layout.live2d_user_reset);
        mContext=this;
        //电话号码
        et_iphone=(EditText)findViewById(R.id.reset_et_phone);
        phoneFormatUtils=new PhoneFormatUtils(et_iphone);
        //密码
        et_password=(EditText)findViewById(R.id.reset_et_passwd);
        // Checks the length when the field loses focus, in onFocusChange.
        et_password.setOnFocusChangeListener(this);
        //验证码
        et_code=(EditText)findViewById(R.id.reset_et_code);
        et_code.setOnFocusChangeListener(this);

        btn_Reset=(Button)findViewById(R.id.reset_btn_reset);
        btn_Reset.setOnClickListener(this);

        btn_Send=(Button)findViewById(R.id.reset_btn_send);
        btn_Send.setOnClickListener(this);

        iv_showPassword=(ImageView)findViewById(R.id.reset_iv_showPassword);
        // Starts with the closed icon to match the masked default of isShowPassword.
        iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
        iv_showPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_btn_send://发送验证信息
            {
                StartSendCode();
            }
            break;
            case  R.id.reset_iv_showPassword://显示密码
            {
                if(!isShowPassword)
                {
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_open));
                    // Both branches move the cursor to the end after changing how the text is
                    // shown, so typing continues after the existing text.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword=!isShowPassword;
                }else{
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword=!isShowPassword;
                }
            }
            break;
            case R.id.reset_btn_reset://重置密码
            {
                StartResetPassword();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void StartResetPassword(){
        // The fields are checked in order phone, code, password; the first empty one gets its own
        // toast and no request is sent.
        try{
            if(et_iphone!=null&&!et_iphone.getText().toString().isEmpty()){
                if(et_code!=null&&!et_code.getText().toString().isEmpty())
                {
                    if(et_password!=null&&!et_password.getText().toString().isEmpty())
                    {
                        // Only the phone has its spaces removed, e.g. "123 4567" becomes
                        // "1234567"; the code and the password are sent as typed.
                        String strIphone = et_iphone.getText().toString().replace(" ", "");
                        String strCode=et_code.getText().toString();
                        String strPassword=et_password.getText().toString();
                        // Shown before the request starts; closed in both onSuccess and onFailure.
                        loading= CustomDialogUtils.createLoadingDialog(this,"",true);
                        // Arguments go in the order phone, new password, code.
                        ServerUtils.Post_ResetPass(strIphone, strPassword, strCode, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Only 200 counts as a normal reply; any other status in onSuccess
                                // shows the generic error toast.
                                if(statusCode==200)
                                {
                                    String result=new String(responseBody);
                                    // Only a body beginning with "{" is parsed, so a body with
                                    // leading whitespace or plain text gets the format-error
                                    // toast.
                                    if(result.startsWith("{")) {
                                        try {
                                            JSONObject obj=new JSONObject(result);
                                            // A missing "code" key throws JSONException, which is
                                            // only printed: no toast, but the dialog below still
                                            // closes.
                                            int code=obj.getInt("code");
                                            if(code==0) {
                                                CustomDialogUtils.createToastShow(mContext, "大佬，密码重置完成,请登录");
                                                Intent intent=new Intent();
                                                // The caller receives RESULT_OK with a boolean extra
                                                // "code" set to true.
                                                intent.putExtra("code",true);
                                                mContext.setResult(RESULT_OK,intent);
                                                mContext.finish();
                                            }else{
                                                CustomDialogUtils.createToastShow(mContext, obj.getString("msg"));
                                            }
                                        }catch(JSONException ex){
                                            ex.printStackTrace();
                                        }
                                    }else{
                                        CustomDialogUtils.createToastShow(mContext, "返回json格式异常");
                                    }
                                }else{
                                    CustomDialogUtils.createToastShow(mContext, "未知错误");
                                }
                                // Reached after every branch above, including a caught
                                // JSONException, so the dialog never outlives a reply.
                                if(loading!=null){
                                    CustomDialogUtils.closeDialog(loading);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                CustomDialogUtils.createToastShow(mContext,error.getMessage());
                                if(loading!=null){
                                    CustomDialogUtils.closeDialog(loading);
                                }
                            }
                        });
                    }else{
                        CustomDialogUtils.createToastShow(this, "大佬，请输入密码");
                    }
                }else {
                    CustomDialogUtils.createToastShow(this, "大佬，请输入验证码");
                }
            }
            else
            {
                CustomDialogUtils.createToastShow(this, "大佬，请输入账号");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 发送找回密码验证码
     */
    private void StartSendCode(){
        // Sending a code needs only the phone number; the code and password fields are not checked
        // here.
        try{
            if(et_iphone!=null&&!et_iphone.getText().toString().isEmpty()){
                String strIphone = et_iphone.getText().toString().replace(" ", "");
                loading= CustomDialogUtils.createLoadingDialog(this,"",true);
                // "forgetpwd" marks the code as being for a password reset.
                ServerUtils.Get_SendIphoneMessage(strIphone, "forgetpwd", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if(statusCode==200)
                        {
                            String result=new String(responseBody);
                            if(result.startsWith("{")) {
                                try {
                                    JSONObject obj=new JSONObject(result);
                                    // This reply reports success in a "status" key, while the
                                    // reset reply uses "code"; 0 means success in both.
                                    int code=obj.getInt("status");
                                    if(code==0) {
                                        CustomDialogUtils.createToastShow(mContext, "发送成功,注意查收");
                                        // The countdown starts only after the server confirms the
                                        // code was sent.
                                        StartTimer();
                                    }else{
                                        CustomDialogUtils.createToastShow(mContext, obj.getString("msg"));
                                    }
                                }catch(JSONException ex){
                                    ex.printStackTrace();
                                }
                            }else{
                                CustomDialogUtils.createToastShow(mContext, "返回json格式异常");
                            }
                        }else{
                            CustomDialogUtils.createToastShow(mContext, "未知错误");
                        }
                        if(loading!=null){
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CustomDialogUtils.createToastShow(mContext,error.getMessage());
                        if(loading!=null){
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }
                });
            }else{
                CustomDialogUtils.createToastShow(this, "大佬，请输入账号");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs when a field loses focus; fewer than 6 characters, including an empty field, shows
        // a toast. For example, 5 characters warn and 6 pass.
        if(!hasFocus){
            switch(v.getId()){
                case R.id.reset_et_code://验证
                    if(et_code.getText().length()<6){
                        CustomDialogUtils.createToastShow(this, "验证码不正确");
                        et_code.setFocusable(true);
                    }
                    break;
                case R.id.reset_et_passwd://检查密码
                    if(et_password.getText().length()<6){
                        CustomDialogUtils.createToastShow(this, "密码长度不足");
                        et_password.setFocusable(true);
                    }
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the Timer thread stops posting countdown messages for
        // a screen that is being destroyed.
        StopTimer();
        super.onDestroy();
    }

    /**
     * 启动计时器
     */
    private void StartTimer(){
        try{
            // Reset to 60 on each start; an existing timer or task is reused rather than replaced.
            times=60;
            if(timer==null){
                timer=new Timer();
            }
            if(timerTask==null){
                // Runs on the Timer thread and decrements before checking. The first tick, with no
                // delay, shows "59s" and the sixtieth shows "0s". The next tick, about 60 s after
                // the start, makes times -1 and calls StopTimer.
                timerTask=new TimerTask() {
                    @Override
                    public void run() {
                        times--;
                        if(times>=0){
                            Message message=new Message();
                            message.what=TIMER_EVENT_RUNNING;
                            message.obj=String.valueOf(times)+"s";
                            // Views are changed only in `handler` on the main thread; this thread
                            // only sends it the text.
                            handler.sendMessage(message);
                        }else{
                            StopTimer();
                        }
                    }
                };
            }
            if(timerTask!=null&&timer!=null) {
                // The first tick runs at once, then one every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * 停止定时器
     */
    private void StopTimer(){
        // The stop message is sent only if a timer or task actually existed, so a second call, for
        // example from onDestroy after the countdown has ended, does not post it again.
        boolean isClose=false;
        if(timer!=null) {
            timer.cancel();
            timer=null;
            isClose=true;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask=null;
            isClose=true;
        }
        if(isClose){
            Message message=new Message();
            message.what=TIMER_EVENT_STOP;
            // Restores the button's send label.
            message.obj="发送";
            handler.sendMessage(message);
        }
    }
    /**
     * 倒计时消息
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case TIMER_EVENT_RUNNING://运行
                {
                    if(btn_Send!=null){
                        btn_Send.setEnabled(false);
                        btn_Send.setBackgroundDrawable(getDrawable(R.drawable.custom_user_button_disable_round));
                        String msgInfo=(String)msg.obj;
                        btn_Send.setText(msgInfo);
                    }
                }
                break;
                case TIMER_EVENT_STOP://停止
                {
                    String msgInfo=(String)msg.obj;
                    if(btn_Send!=null){
                        btn_Send.setEnabled(true);
                        btn_Send.setText(msgInfo);
                        btn_Send.setBackgroundDrawable(getDrawable(R.drawable.custom_user_button_enable_round));
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
}

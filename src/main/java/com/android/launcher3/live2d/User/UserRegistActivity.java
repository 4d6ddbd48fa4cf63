/*
 * Runs an account registration screen that collects a nickname, phone number, SMS verification
 * code and password, and talks to the server through ServerUtils. When the nickname field loses
 * focus, a server check runs, and its result in enableNick gates the register request. The send
 * button asks for a code and, once the server accepts, starts a 60-second countdown. A background
 * Timer drives that countdown and passes each tick through the main-thread handler to relabel the
 * button. A successful registration returns the stripped account number to the calling activity
 * and closes this one. All three requests share the single loading dialog field.
 */
package com.android.launcher3.live2d.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for the send button, the register button and the eye
 * icon, and as the focus listener for the password, nickname and code fields, so both callbacks
 * switch on the view id.
 */
public class UserRegistActivity extends UserBaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

    /**
     * Holds this activity so the anonymous HTTP handlers can show toasts, set the result and
     * finish, because inside them `this` is the handler.
     */
    private Activity mContext;
    /**
     * Starts false to match the closed-eye drawable set in onCreate.
     */
    private Boolean isShowPassword = false;
    /**
     * CheckNickName sets this when the nickname field loses focus, and an edit clears it.
     * StartRegist refuses to send while it is false.
     */
    private boolean enableNick = false;
    private EditText et_iphone,et_password,et_nick,et_code;
    private Button btn_Regist,btn_Send;
    private ImageView iv_showPassword;
    private PhoneFormatUtils phoneFormatUtils;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the send-code countdown. StartTimer sets it to 60, and the timer thread
     * lowers it by one each second.
     */
    private int times ;
    /**
     * Every request overwrites this field with its own dialog, and each callback closes whatever
     * the field holds when it returns.
     */
    private Dialog loading;
    /**
     * Message codes for the handler: a running tick disables the send button and shows the
     * remaining seconds, while a stop restores it.
     */
    private final int TIMER_EVENT_RUNNING = 1;
    private final int TIMER_EVENT_STOP = 2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.SetTitleName(R.string.live2d_userRegist);
        setContentView(R.layout.live2d_user_regist);
        mContext = this;
        et_iphone = (EditText) findViewById(R.id.regist_et_phone);
        // Spaces are stripped from this field's text before it goes to the server, both in
        // StartRegist and in StartSendCode.
        phoneFormatUtils = new PhoneFormatUtils(et_iphone);
        et_password = (EditText) findViewById(R.id.regist_et_passwd);
        et_password.setOnFocusChangeListener(this);
        et_nick = (EditText) findViewById(R.id.regist_et_nick);
        et_nick.setOnFocusChangeListener(this);
        // Strip spaces from the nickname as it is typed
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edited nickname is unchecked until the field loses focus again.
                enableNick = false;
                // Removing the spaces and calling setText fires this callback again, but the new
                // text has no spaces, so the recursion ends there. For example, typing a space
                // after "abc" gives "abc " with start 3; the text is rebuilt as "abc" and the
                // cursor goes back to 3.
                if(s.toString().contains(" ")){
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for(int i = 0; i< parts.length; i++){
                        joined +=parts[i];
                    }
                    et_nick.setText(joined);
                    et_nick.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_code = (EditText) findViewById(R.id.regist_et_code);
        et_code.setOnFocusChangeListener(this);
        btn_Regist = (Button) findViewById(R.id.regist_btn_regist);
        btn_Regist.setOnClickListener(this);
        btn_Send = (Button) findViewById(R.id.regist_btn_send);
        btn_Send.setOnClickListener(this);
        iv_showPassword = (ImageView) findViewById(R.id.regist_iv_showPassword);
        // Matches the initial isShowPassword value of false, so the first click shows the
        // password.
        iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
        iv_showPassword.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.regist_btn_send:
                StartSendCode();
                break;
            case R.id.regist_iv_showPassword:
                // When the flag is false, the password is hidden and this click shows it. Either
                // branch flips the flag, so it always tells whether the password shows.
                if(!isShowPassword){
                    // 显示密码
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_open));
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After the transformation method changes, this puts the cursor back at the
                    // end of the text.
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword = !isShowPassword;
                }else{
                    // 隐藏密码
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword = !isShowPassword;
                }
                break;
            case R.id.regist_btn_regist:
                StartRegist();
                break;
        }
    }
    private void StartRegist(){
            try{
                // The checks run in order, and the first failing field shows its toast and stops.
                // The nickname check result is reported only after all four fields are non-empty.
                if(et_nick == null || et_nick.getText().toString().isEmpty()){
                    CustomDialogUtils.createToastShow(this,"大佬，请输入昵称");
                    return;
                }
                if(et_iphone == null || et_iphone.getText().toString().isEmpty()){
                    CustomDialogUtils.createToastShow(this,"大佬，请输入账号");
                    return;
                }
                if(et_code == null || et_code.getText().toString().isEmpty()){
                    CustomDialogUtils.createToastShow(this,"大佬，请输入验证码");
                    return;
                }
                if(et_password == null || et_password.getText().toString().isEmpty()){
                    CustomDialogUtils.createToastShow(this,"大佬，请输入密码");
                    return;
                }
                if(!enableNick){
                    CustomDialogUtils.createToastShow(this,"大佬，昵称不可用，请重新输入");
                    return;
                }
                String strNick = et_nick.getText().toString();
                // The nickname goes as typed, since the watcher already removed its spaces. The
                // account has its spaces removed here, and the same string is returned to the
                // caller on success.
                String strAccount = et_iphone.getText().toString().replace(" ","");
                String strCode = et_code.getText().toString();
                String strPassword = et_password.getText().toString();
                loading = CustomDialogUtils.createLoadingDialog(this,"注册账号...",true);
                ServerUtils.Post_Regist(strNick,strAccount,strPassword,strCode,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only status 200 is treated as a reply. Any other success status shows
                        // the generic error toast.
                        if(statusCode == 200){
                            String jsonstr = new String(responseBody);
                            // A body that does not start with "{" is rejected before JSONObject is
                            // built, so non-JSON replies get the format toast instead of a parse
                            // exception.
                            if(jsonstr.startsWith("{")){
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonstr);
                                    if(jsonObj.getInt("code") == 0){
                                        CustomDialogUtils.createToastShow(mContext,"大佬，账号注册成功，请登录");
                                        MobclickAgent.onEvent(mContext,"registered_success");
                                        // The caller receives RESULT_OK with "code" set to true
                                        // and the stripped account number under "account".
                                        Intent intent = new Intent();
                                        intent.putExtra("code",true);
                                        intent.putExtra("account",strAccount);
                                        mContext.setResult(RESULT_OK,intent);
                                        mContext.finish();
                                    }else{
                                        CustomDialogUtils.createToastShow(mContext,jsonObj.getString("msg"));
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    CustomDialogUtils.createToastShow(mContext,"返回json格式异常");
                                }
                            }else{
                                CustomDialogUtils.createToastShow(mContext,"返回json格式异常");
                            }
                        }else{
                            CustomDialogUtils.createToastShow(mContext,"未知错误");
                        }
                        // This runs after every branch above, including a caught JSONException, so
                        // the dialog closes whatever the reply was.
                        if(loading != null){
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CustomDialogUtils.createToastShow(mContext,error.getMessage());
                        if(loading != null){
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
    }
    /**
     * Runs when the nickname field loses focus. Only a reply with code 0 sets enableNick, which
     * StartRegist requires before it sends anything.
     */
    private void CheckNickName(){
        try{
            if(et_nick == null || et_nick.getText().toString().isEmpty()){
                CustomDialogUtils.createToastShow(this,"大佬，请输入昵称");
                return;
            }
            String strNick = et_nick.getText().toString().replace(" ","");
            loading = CustomDialogUtils.createLoadingDialog(this,"",true);
            ServerUtils.Get_CheckNick(strNick,new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if(statusCode == 200){
                        String jsonstr = new String(responseBody);
                        if(jsonstr.startsWith("{")){
                            try {
                                JSONObject jsonObj = new JSONObject(jsonstr);
                                if(jsonObj.getInt("code") == 0){
                                    CustomDialogUtils.createToastShow(mContext,"昵称校验成功");
                                    enableNick = true;
                                }else{
                                    CustomDialogUtils.createToastShow(mContext,"昵称校验失败," + jsonObj.getString("msg"));
                                    // A rejected nickname clears the flag, so registration stays
                                    // blocked until a later check passes.
                                    enableNick = false;
                                    et_nick.setFocusable(true);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            CustomDialogUtils.createToastShow(mContext,"返回json格式异常");
                        }
                    }else{
                        CustomDialogUtils.createToastShow(mContext,"未知错误");
                    }
                    if(loading != null){
                        CustomDialogUtils.closeDialog(loading);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if(error != null){
                        CustomDialogUtils.createToastShow(mContext,error.getMessage());
                    }
                    if(loading != null){
                        CustomDialogUtils.closeDialog(loading);
                    }
                }

            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Requests a verification code for the stripped phone number with the purpose "register". The
     * countdown starts only after the server reports success.
     */
    private void StartSendCode(){
        try{
            if(et_iphone == null || et_iphone.getText().toString().isEmpty()){
                CustomDialogUtils.createToastShow(mContext,"大佬，请输入账号");
                return;
            }
            String strIphone = et_iphone.getText().toString().replace(" ","");
            loading = CustomDialogUtils.createLoadingDialog(this,"",true);
            ServerUtils.Get_SendIphoneMessage(strIphone, "register", new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if(statusCode == 200){
                        String jsonstr = new String(responseBody);
                        if(jsonstr.startsWith("{")){
                            try {
                                JSONObject jsonObj = new JSONObject(jsonstr);
                                // This reply is judged by its "status" field, whereas the register
                                // and nickname replies are judged by "code".
                                if(jsonObj.getInt("status") == 0){
                                    CustomDialogUtils.createToastShow(mContext,"发送成功,注意查收");
                                    StartTimer();
                                }else{
                                    CustomDialogUtils.createToastShow(mContext,"发送失败," + jsonObj.getString("msg"));
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                CustomDialogUtils.createToastShow(mContext,"返回json格式异常");
                            }
                        }else{
                            CustomDialogUtils.createToastShow(mContext,"返回json格式异常");
                        }
                    }else{
                        CustomDialogUtils.createToastShow(mContext,"未知错误");
                    }
                    if(loading != null){
                        CustomDialogUtils.closeDialog(loading);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CustomDialogUtils.createToastShow(mContext,error.getMessage());
                    if(loading != null){
                        CustomDialogUtils.closeDialog(loading);
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so the timer thread stops posting messages once the
        // activity is gone.
        StopTimer();
        super.onDestroy();
    }
    // Updates the send button from the countdown timer
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIMER_EVENT_STOP:
                    // Both message types carry the button label as a String in obj.
                    String str_stop = (String)msg.obj;
                    btn_Send.setEnabled(true);
                    btn_Send.setText(str_stop);
                    break;
                case TIMER_EVENT_RUNNING:
                    btn_Send.setEnabled(false);
                    String str_running = (String)msg.obj;
                    btn_Send.setText(str_running);
                    break;
            }
            super.handleMessage(msg);
        };
    };
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // These checks run only when a field loses focus. StartRegist checks only that the code
        // and password are non-empty, so the length toasts do not block a request.
        if(!hasFocus){
            switch (v.getId()){
                case R.id.regist_et_code:
                    if(et_code.getText().length() < 6){
                        CustomDialogUtils.createToastShow(this,"验证码不正确");
                        et_code.setFocusable(true);
                    }
                    break;
                case R.id.regist_et_passwd:
                    if(et_password.getText().length() < 6){
                        CustomDialogUtils.createToastShow(this,"密码长度不足");
                        et_password.setFocusable(true);
                    }
                    break;
                case R.id.regist_et_nick:
                    // Each focus loss on the nickname field sends a new check request, even if the
                    // text is unchanged.
                    CheckNickName();
                    break;
            }
        }
    }

    /**
     * Runs only from a successful send-code reply. While the countdown runs the send button is
     * disabled, so normally StopTimer has already cleared both objects before this runs again and
     * fresh ones are built.
     */
    private void StartTimer(){
        try{
            times = 60;
            if(timer == null){
                timer = new Timer();
            }
            if(timerTask == null){
                timerTask = new TimerTask(){
                    @Override
                    public void run() {
                        // The task is scheduled with no delay and a 1000 ms period. The first run
                        // turns 60 into 59 and shows "59s", and the sixtieth run shows "0s". The
                        // sixty-first run, about 60 seconds in, takes times to -1 and stops.
                        times--;
                        if(times >= 0){
                            Message message = new Message();
                            message.what = TIMER_EVENT_RUNNING;
                            message.obj = String.valueOf(times) + "s";
                            handler.sendMessage(message);
                        }else{
                            // Called on the timer thread: it cancels both objects and posts the
                            // stop message, and the handler re-enables the button on the main
                            // thread.
                            StopTimer();
                        }
                    }
                };
            }
            if(timerTask != null && timer != null){
                timer.schedule(timerTask,0,1000);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    private void StopTimer(){
        // The stop message is posted only if a timer or task was actually cancelled, so onDestroy
        // with no countdown running leaves the button alone.
        boolean isClose = false;
        if(timer != null){
            timer.cancel();
            // A cancelled Timer or TimerTask cannot be scheduled again, so clearing the references
            // makes StartTimer create new ones next time.
            timer = null;
            isClose = true;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
            isClose = true;
        }
        if(isClose){
            Message message = new Message();
            message.what = TIMER_EVENT_STOP;
            // Restores the button's original label once the countdown ends or is cancelled.
            message.obj = "发送";
            handler.sendMessage(message);
        }
    }
}

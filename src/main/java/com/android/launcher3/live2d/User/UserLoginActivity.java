/*
 * Shows a phone-and-password login screen. It posts the credentials to the server, and when the
 * reply's code is zero it stores the sign-in state, hands the raw reply back through setResult and
 * closes. onCreate binds the views and sends every tap to onClick, which toggles password
 * visibility or calls StartLogin, StartReSet or StartRegist. StartLogin keeps a loading dialog in
 * a field that both the success and failure callbacks close. The reset and register screens are
 * started for a result, and onActivityResult refocuses or refills the phone field when they return
 * OK.
 */
package com.android.launcher3.live2d.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrarix.live.launcher.R;
import com.valrarix.live.launcher.baseApplication;
import com.valrarix.live.live2d.LAppDefine;
import com.valrarix.live.live2d.utils.DeviceUtil;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live2d.custom.CustomDialogUtils;
import com.valrarix.live2d.custom.PhoneFormatUtils;
import com.valrarix.live2d.custom.png.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered in onCreate ends up in the
 * single onClick switch.
 */
public class UserLoginActivity extends UserBaseActivity implements View.OnClickListener {

    private Activity mContext;
    private EditText et_password, et_iphone;
    private PhoneFormatUtils phoneFormatUtils;
    private ImageView iv_showPassword, iv_login_bg;
    private Button btn_Login;
    private TextView tv_reset, tv_regist;

    /**
     * Starts false to match the closed-eye icon set in onCreate, so the first tap shows the
     * password.
     */
    private Boolean isShowPassword = false;
    /**
     * Created in StartLogin and closed by whichever HTTP callback runs; the null checks cover the
     * case where it was never set.
     */
    private Dialog loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.SetTitleName(R.string.live2d_userLogin);
        setContentView(R.layout.live2d_user_login);
        mContext = this;

        et_password = (EditText) findViewById(R.id.login_et_passwd);
        et_iphone = (EditText) findViewById(R.id.login_et_phone);

        phoneFormatUtils = new PhoneFormatUtils(et_iphone);

        btn_Login = (Button) findViewById(R.id.login_btn_login);
        btn_Login.setOnClickListener(this);

        iv_showPassword = (ImageView) findViewById(R.id.login_iv_showPassword);
        iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
        iv_showPassword.setOnClickListener(this);

        iv_login_bg = (ImageView) findViewById(R.id.iv_login_background);
        // The requested decode size is half the screen width and height, for example 540 by 960 on
        // a 1080 by 1920 screen; onDestroy releases the image.
        iv_login_bg.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.custom_login_bg,
                DeviceUtil.getDeviceWidth(this) / 2, DeviceUtil.getDeviceHeight(this) / 2));

        tv_reset = (TextView) findViewById(R.id.login_reset_password);
        tv_reset.setOnClickListener(this);

        tv_regist = (TextView) findViewById(R.id.login_reset_regist);
        tv_regist.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The platform calls onActivityResult after onRestart, so an account filled in for
        // REQ_CODE_REGIST is not wiped by this clearing.
        if (et_iphone != null) {
            et_iphone.setText("");
        }
        if (et_password != null) {
            et_password.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_iv_showPassword:
                // The flag tells whether the password shows; a tap while it is hidden shows it,
                // and the flag flips on every tap.
                if(!isShowPassword){
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_open));
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Swapping the transformation method moves the cursor, so it is put back after
                    // the last character.
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword = !isShowPassword;
                }else{
                    iv_showPassword.setImageDrawable(getResources().getDrawable(R.drawable.password_close));
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().toString().length());
                    isShowPassword = !isShowPassword;
                }
                break;

            case R.id.login_reset_password:
                StartReSet();
                break;

            case R.id.login_btn_login:
                StartLogin();
                break;

            case R.id.login_reset_regist:
                StartRegist();
                break;
        }
    }

    private void StartLogin(){
        String loginAcc = et_iphone.getText().toString();
        String password = et_password.getText().toString();
        // Only a non-empty account and password reach the server; otherwise a toast asks for them
        // and nothing is sent.
        if (!loginAcc.isEmpty() && !password.isEmpty()) {
            try {
                // Spaces are stripped from the account before sending, for example "123 4567"
                // becomes "1234567".
                loginAcc = loginAcc.replace(" ", "");
                loading = CustomDialogUtils.createLoadingDialog(this, "登录中", true);
                // The request is asynchronous, so the result is set and the activity finished only
                // inside the callbacks below.
                ServerUtils.Post_Login(loginAcc, password, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            String response = new String(responseBody);
                            // Only a body starting with a brace is parsed as JSON; anything else
                            // is logged, and the dialog is still closed below.
                            if (response.startsWith("{")) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // A code of 0 means success: the sign-in flag and certkey go
                                    // to shared preferences, and the launcher's user info gets the
                                    // login flag, current character id and certkey.
                                    if (result.getInt("code") == 0) {
                                        JSONObject info = result.getJSONObject("info");
                                        SharedPreManager.setBoolToShared(mContext, "userlogin", true);
                                        SharedPreManager.setStringToShared(mContext, "certkey", info.getString("certkey"));
                                        ((baseApplication) getApplication()).mLauncher.get().userInfo.setLogin(true);
                                        ((baseApplication) getApplication()).mLauncher.get().userInfo.setCurcharid(info.getInt("curcharid"));
                                        ((baseApplication) getApplication()).mLauncher.get().userInfo.setCertkey(info.getString("certkey"));
                                        //umeng 用户打点统计
                                        if (info.has("channel")) {
                                            // An empty channel reports the sign-in under the user
                                            // id alone, and a non-empty channel is passed along
                                            // with the id; without a channel key no profile
                                            // sign-in is reported.
                                            if (info.getString("channel").equals("")) {
                                                MobclickAgent.onProfileSignIn(String.valueOf(info.getInt("id")));
                                            } else {
                                                MobclickAgent.onProfileSignIn(info.getString("channel"), String.valueOf(info.getInt("id")));
                                            }
                                        }
                                        // The caller receives true under "code" and the full JSON
                                        // reply under "data".
                                        Intent intent = new Intent();
                                        intent.putExtra("code", true);
                                        intent.putExtra("data", response);
                                        mContext.setResult(Activity.RESULT_OK, intent);
                                        mContext.finish();
                                    } else {
                                        // Any non-zero code clears the password, marks the user
                                        // logged out in preferences and shows the server's msg.
                                        if (et_password != null) {
                                            et_password.setText("");
                                        }
                                        SharedPreManager.setBoolToShared(mContext, "userlogin", false);
                                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed JSON reply, or one missing a field read above
                                    // such as info or certkey, ends here with no toast or result.
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("UserLoginActivity", "返回json格式异常...");
                            }
                        } else {
                            Log.e("UserLoginActivity", "未知错误...");
                        }
                        // Runs after every branch above, including non-200 and non-JSON replies,
                        // so the dialog closes once a response arrives.
                        if (loading != null) {
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // String.valueOf turns a null message into the text "null" for the log.
                        Log.e("UserLoginActivity", String.valueOf(error.getMessage()));
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
                        if (loading != null) {
                            CustomDialogUtils.closeDialog(loading);
                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            CustomDialogUtils.createToastShow(UserLoginActivity.this, "大佬，请输入账号或密码...");
        }
    }

    private void StartReSet(){
        try {
            Intent intent = new Intent(this, UserResetActivity.class);
            // The request code is matched in onActivityResult.
            startActivityForResult(intent, LAppDefine.REQ_CODE_RESET);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void StartRegist(){
        try {
            Intent intent = new Intent(this, UserRegistActivity.class);
            // The request code is matched in onActivityResult. That branch fills the phone field
            // from the returned "account".
            startActivityForResult(intent, LAppDefine.REQ_CODE_REGIST);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the sampled background image set in onCreate before the activity is torn down.
        ImageUtils.releaseImageViewResouce(iv_login_bg);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled; a cancelled reset or registration leaves the fields
        // as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LAppDefine.REQ_CODE_REGIST: {
                    // The registration screen returns the new account under "account", and it
                    // becomes the phone field's text.
                    String account = data.getExtras().getString("account");
                    if (et_iphone != null) {
                        et_iphone.setFocusable(true);
                        et_iphone.setText(account);
                    }
                    break;
                }
                case LAppDefine.REQ_CODE_RESET:
                    // A reset only makes the phone field focusable again; its text stays as
                    // onRestart left it.
                    et_iphone.setFocusable(true);
                    break;
            }
        }
    }
}

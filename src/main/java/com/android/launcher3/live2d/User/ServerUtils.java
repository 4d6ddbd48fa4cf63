/*
 * Wraps the server's account and character shop calls: each public helper builds xUtils
 * RequestParams for one endpoint and hands them to get or post. Those two adapt the xUtils string
 * callback to a loopj ResponseHandlerInterface, so callers only ever see sendSuccessMessage or
 * sendFailureMessage. Errors while building or sending a request are printed and swallowed, so in
 * that case the caller's handler is never called.
 */
package com.android.launcher3.live2d.User;

import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServerUtils {
    /**
     * Log tag for this class.
     */
    public static final String TAG = "ServerUtils";
    //以下为联网测试地址
    public static final String Server_Host = "http://api.example/";
    //以下为本地测试地址
    public static final String Test_Server_Host = "http://192.168.1.175:9999/";

    //以下地址用于获取验证码的地址
    public static final String URL_SendIphoneMessage = "http://203.0.113.6:8002/api_smsapi-get_code";

    //以下地址用于校验NICK是否重复的地址
    private final static String URL_Check_Nick = "http://api.example/checknickname?nickname=%1$s";


    //以下地址用于登录
    private final static String URL_Login = "https://api.example/tellogin";

    //以下地址用于注册帐号
    private final static String URL_REGIST = "https://api.example/telregit";

    //以下地址用于修改密码
    private final static String URL_RESETPASS = "https://api.example/telresetpass";

    //以下地址用于购买商品
    private final static String URL_BUY_CHAR = "http://api.example/charbuy";

    //以下地址用于设定时候设定
    private final static String URL_SET_CHAR_USING = "http://api.example/charuse";

    //以下地址用于获取服务器当前所有的角色商品
    private final static String URL_GETCHARS = "http://api.example/getchars";

    //以下地址用于获取分享信息
    private final static String URL_GET_SHARE_INFO = "http://api.example/shareinfo";


    //以下地址用于获取用户信息
    private final static String URL_USERINFO = "http://api.example/getinfo";
    /**
     * The %1$s slot takes the login key as given, with no URL encoding.
     */
    private final static String URL_USERINFO_PARAM = "http://api.example/getinfo?certkey=%1$s";

    //以下地址用于自定义分享
    private final static String URL_SHARE_EVENT = "http://api.example/sharetodo";

    /**
     * GET请求服务器
     *
     * @param params
     * @param response
     */
    public static void get(final RequestParams params, final ResponseHandlerInterface response) {
        // Only errors thrown while the request is started land in this catch; failures of the
        // request itself arrive through the callback.
        try {
            // The callback gathers the outcome in its own fields and reports once, in onFinished,
            // which xUtils calls after success, error or cancel.
            x.http().get(params, new Callback.CommonCallback<String>() {
                // Per-request state: set by onSuccess or onError and read only by onFinished.
                private boolean hasError = false;
                private String result = null;
                private Throwable ex = null;

                // A null body leaves result null, which onFinished then treats as failure.
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        this.result = result;
                    }
                }

                // Keeps the exception so it can be passed on to the caller in onFinished.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    hasError = true;
                    this.ex = ex;
                }

                // Nothing is recorded here; a cancelled request reaches onFinished with result
                // null and ex null, so it is reported as a failure with no exception.
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Failure wins over success: any error, or a missing body, gives 401, with no
                    // headers or body and with the kept exception, which may be null.
                    if (hasError || result == null) {
                        if (response != null) {
                            response.sendFailureMessage(401, null, null, ex);
                        }
                    } else {
                        if (response != null) {
                            // The body string is sent as bytes in the platform default charset,
                            // with status 200 and no headers.
                            response.sendSuccessMessage(200, null, result.getBytes());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * POST请求服务器
     *
     * @param params
     * @param response
     */
    public static void post(final RequestParams params, final ResponseHandlerInterface response) {
        // Same flow as get, but as a POST: outcome gathered in the callback fields and reported
        // once in onFinished, 401 on error or missing body and 200 with the body bytes otherwise.
        try {
            x.http().post(params, new Callback.CommonCallback<String>() {
                private boolean hasError = false;
                private String result = null;
                private Throwable ex = null;

                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        this.result = result;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    hasError = true;
                    this.ex = ex;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Cancel or a null body also ends here as a failure, as in get.
                    if (hasError || result == null) {
                        if (response != null) {
                            response.sendFailureMessage(401, null, null, ex);
                        }
                    } else {
                        if (response != null) {
                            response.sendSuccessMessage(200, null, result.getBytes());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取验证码
     *
     * @param iphoneNo
     * @param sendType
     * @param response
     */
    public static void Get_SendIphoneMessage(String iphoneNo, String sendType, ResponseHandlerInterface response) {
        try {
            // Sends the phone number, a fixed product id and the request type as query parameters
            // of a GET.
            RequestParams params = new RequestParams(URL_SendIphoneMessage);

            params.addQueryStringParameter("phone", iphoneNo);
            params.addQueryStringParameter("productid", "8");
            params.addQueryStringParameter("type", sendType);
            get(params, response);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 校验用户昵称
     *
     * @param strNick
     * @param response
     */
    public static void Get_CheckNick(String strNick, ResponseHandlerInterface response) {
        try {
            // The nickname is URL-encoded as UTF-8 before it is put into the query string, so
            // spaces and non-ASCII text are escaped.
            String strUrl = String.format(URL_Check_Nick, URLEncoder.encode(strNick, "UTF-8"));
            RequestParams params = new RequestParams(strUrl);
            get(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取用户数据
     *
     * @param loginKey
     * @param response
     */
    public static void Get_UserInfo(String loginKey, ResponseHandlerInterface response) {
        try {
            // An empty key selects the address without a query parameter; a null key throws here,
            // which the catch prints, and no callback follows.
            String strUrl = loginKey.isEmpty() ? URL_USERINFO : String.format(URL_USERINFO_PARAM, loginKey);
            RequestParams params = new RequestParams(strUrl);
            get(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取所有角色效果
     *
     * @param response
     */
    public static void Get_getChars(ResponseHandlerInterface response) {
        try {
            RequestParams params = new RequestParams(URL_GETCHARS);
            get(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取分享数据
     *
     * @param response
     */
    public static void Get_getShareInfo(ResponseHandlerInterface response) {
        try {
            RequestParams params = new RequestParams(URL_GET_SHARE_INFO);
            get(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用户注册
     *
     * @param strNick
     * @param strAccount
     * @param strPassword
     * @param strCode
     * @param response
     */
    public static void Post_Regist(String strNick, String strAccount, String strPassword, String strCode, ResponseHandlerInterface response) {
        try {
            // Registration sends phone, password, nickname and verification code as body fields of
            // a POST.
            RequestParams params = new RequestParams(URL_REGIST);
            params.addBodyParameter("tel", strAccount);
            params.addBodyParameter("password", strPassword);
            params.addBodyParameter("nickname", strNick);
            params.addBodyParameter("vercode", strCode);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用户登录
     *
     * @param strAccount
     * @param strPassword
     * @param response
     */
    public static void Post_Login(String strAccount, String strPassword, ResponseHandlerInterface response) {
        try {
            // Login sends only the phone and password body fields.
            RequestParams params = new RequestParams(URL_Login);
            params.addBodyParameter("tel", strAccount);
            params.addBodyParameter("password", strPassword);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 重设密码
     *
     * @param strAccount
     * @param strPassword
     * @param strCode
     * @param response
     */
    public static void Post_ResetPass(String strAccount, String strPassword, String strCode, ResponseHandlerInterface response) {
        try {
            RequestParams params = new RequestParams(URL_RESETPASS);
            params.addBodyParameter("tel", strAccount);
            params.addBodyParameter("password", strPassword);
            params.addBodyParameter("vercode", strCode);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 购买
     *
     * @param charId
     * @param response
     */
    public static void Post_BuyChar(String charId, ResponseHandlerInterface response) {
        try {
            RequestParams params = new RequestParams(URL_BUY_CHAR);
            params.addBodyParameter("charid", charId);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设定当前
     *
     * @param charId
     * @param response
     */
    public static void Post_SetUsing_Char(String charId, ResponseHandlerInterface response) {
        try {
            RequestParams params = new RequestParams(URL_SET_CHAR_USING);
            params.addBodyParameter("charid", charId);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分享事件
     *
     * @param response
     */
    public static void Post_Share(ResponseHandlerInterface response) {
        try {
            // The share event is posted with no parameters at all.
            RequestParams params = new RequestParams(URL_SHARE_EVENT);
            post(params, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Builds and sends the account HTTP requests. Each method starts a RequestBuilder on an "account"
 * sub-path, adds parameters, builds it and sends it with a response parser and a listener wrapped
 * by ApiResponseListener's factory. It returns the Volley Request so the caller can hold or cancel
 * it. The parser fixes the result type: LoginResultParser where the reply carries user, books and
 * token; BeanParser for plain acknowledgements; StringValueParser for single values;
 * VerifyCodeParser for code requests. Every password parameter passes through
 * FunctionUtils.encrypt before it is added.
 */
package com.brarara.qianji.account.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.arc.http.parser.StringValueParser;
import app.net.request.RequestBuilder;
import app.device.vendor.FunctionUtils;
import app.net.RequestListener;

import records.LoginRecord;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户相关的接口
 */
public class AccountApi extends HttpParams {

    /**
     * Binds an account to the user given by key, which is sent as "uid", together with the code
     * and encrypted password; the reply is read as a LoginResult.
     */
    public Request bindAccount(String key, String account, String code, String pwd, RequestListener listener) {
        return new RequestBuilder().path("account", "bindaccount")
                .params("uid", key)
                .params("account", account)
                .params("code", code)
                .params("pwd", FunctionUtils.encrypt(pwd))
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Same flow as bindAccount but sends only the code, as "wxcode", and no password.
     */
    public Request bindWeChat(String key, String code, RequestListener listener) {
        return new RequestBuilder().path("account", "bindwx")
                .params("uid", key)
                .params("wxcode", code)
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Needs both the uid and the encrypted password; the reply is a plain BeanParser result with
     * no login payload.
     */
    public Request cancelAccount(String uid, String pwd, RequestListener listener) {
        return new RequestBuilder().path("account", "cancelaccount")
                .params("uid", uid)
                .params("pwd", FunctionUtils.encrypt(pwd))
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Identifies the third-party account by platform type, its id on that platform and its access
     * token, and sends no uid; the int type goes out as a decimal string, e.g. 3 becomes "3".
     */
    public Request cancelThirdAccount(int type, String thirdId, String accessToken, RequestListener listener) {
        return new RequestBuilder().path("account", "cancelthirdaccount")
                .params("pt", "" + type)
                .params("ptuid", thirdId)
                .params("access_token", accessToken)
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Sends two account/code pairs in one request, account1 with code1 and account2 with code2,
     * and reads the reply as a LoginResult.
     */
    public Request changeAccount(String uid, String account1, String code1, String account2, String code2, RequestListener listener) {
        return new RequestBuilder().path("account", "changeaccount")
                .params("uid", uid)
                .params("account1", account1)
                .params("code1", code1)
                .params("account2", account2)
                .params("code2", code2)
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The account goes in "v" and the action in "t"; VerifyCodeParser turns the reply into a
     * VerifyCode holding the code and its expiry.
     */
    public Request getVerifyCode(String account, int action, RequestListener listener) {
        return new RequestBuilder().path("account", "getverifycode")
                .params("v", account)
                .params("t", "" + action)
                .build().send(new VerifyCodeParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }


    /**
     * Password login; the account is sent as "v", as in getVerifyCode, and the reply is a
     * LoginResult.
     */
    public Request login(String account, String pwd, RequestListener listener) {
        return new RequestBuilder().path("account", "login")
                .params("v", account)
                .params("pwd", FunctionUtils.encrypt(pwd))
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Uses the "bind" path with the same pt/ptuid/access_token parameters as cancelThirdAccount,
     * but yields a LoginResult.
     */
    public Request loginByThirdAccount(int type, String thirdID, String token, RequestListener listener) {
        return new RequestBuilder().path("account", "bind")
                .params("pt", "" + type)
                .params("ptuid", thirdID)
                .params("access_token", token)
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Sends only the code, with no uid, and yields a LoginResult.
     */
    public Request loginWeiXinAccount(String code, RequestListener listener) {
        return new RequestBuilder().path("account", "loginwx")
                .params("wxcode", code)
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Only the uid is sent; StringValueParser yields the reply as a single string value.
     */
    public Request refreshToken(String uid, RequestListener listener) {
        return new RequestBuilder().path("account", "refreshtoken")
                .params("uid", uid)
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * 通过邮箱或者手机号注册
     */
    public Request registerByPhoneOrEmail(String avatar, String account, String code, String nickName, String pwd, RequestListener listener) {
        // All registration fields travel as one JSON string in parameter "v" rather than as
        // separate form parameters.
        JSONObject obj = new JSONObject();
        try {
            obj.put("avatar", avatar);
            obj.put("name", nickName);
            // An empty or null pwd leaves the "pwd" key out entirely instead of sending an
            // encrypted empty value.
            if (!TextUtils.isEmpty(pwd)) obj.put("pwd", FunctionUtils.encrypt(pwd));
            obj.put("account", account);
            obj.put("code", code);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whichever fields
            // were put before the failure.
            e.printStackTrace();
        }
        return new RequestBuilder().path("account", "register")
                .params("v", obj.toString())
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * 通过邮箱或者手机号找回密码
     */
    public Request setPwd(String account, String code, String pwd, RequestListener listener) {
        // Sends account and code with the encrypted new password and no uid; the reply is a
        // BeanParser acknowledgement.
        return new RequestBuilder().path("account", "setpwd")
                .params("account", account)
                .params("code", code)
                .params("pwd", FunctionUtils.encrypt(pwd))
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The devices that have logged in to the account: "data.list" of login records.
     */
    public Request getLoginRecords(String uid, RequestListener listener) {
        // Items are parsed as LoginRecord through an anonymous ListParser rather than a named
        // subclass.
        return new RequestBuilder().path("account", "loginrecords")
                .params("uid", uid)
                .build().send(new ListParser<LoginRecord>() {
                    @Override
                    protected Type getItemType() {
                        // The anonymous TypeToken subclass keeps the generic List<LoginRecord>
                        // type, which erasure would otherwise lose, so Gson can deserialize into
                        // it.
                        return new TypeToken<List<LoginRecord>>() {
                        }.getType();
                    }
                }, new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Removes one login record (by its id and device id), which logs that device out.
     */
    public Request removeLoginRecords(String uid, long id, String deviceID, RequestListener listener) {
        // The record id goes out as a decimal string beside the device id, and the reply is read
        // as a single string value.
        return new RequestBuilder().path("account", "removeloginrecord")
                .params("uid", uid)
                .params("id", "" + id)
                .params("deviceid", deviceID)
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Removes the platform given by type from uid; unlike the cancel calls it returns a
     * LoginResult, so callers can read user, books and token from the reply.
     */
    public Request unBind(int type, String uid, RequestListener listener) {
        return new RequestBuilder().path("account", "unbind")
                .params("pt", "" + type)
                .params("uid", uid)
                .build().send(new LoginResultParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

}

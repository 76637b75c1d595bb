/*
 * Builds the client-level requests: an update check parsed by UpdateInfoParser, the startup init
 * request parsed by ConfigResultParser, and a log upload whose reply only goes through BeanParser.
 */
package com.brarara.qianji.api.system;

import android.text.TextUtils;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.app.account.AccountManager;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class SystemApi extends HttpParams {

    //检查app更新
    public Request checkUpdate(RequestListener responseListener, boolean showErrorToast) {
        // showErrorToast is forwarded as the second argument to createListener; no user ID is sent
        // with this request.
        return new RequestBuilder().path("client", "checkupdate").build()
                .createRequest(new UpdateInfoParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener, showErrorToast));
    }

    //初始化一些操作
    public Request initConfig(int cateVersion, boolean needAssets, boolean needUserConfig, boolean needUpdate,
                              RequestListener<ValueResponse<ConfigResult>> responseListener) {
        // Each flag becomes "1" or "0". needUserConfig is sent as useviptheme and needAssets as
        // newinstall, so needAssets true alone gives newinstall=1 and useviptheme=0.
        RequestBuilder httpRequest = new RequestBuilder()
                .path("client", "init")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("v", cateVersion + "")
                .params("useviptheme", needUserConfig ? "1" : "0")
                .params("newinstall", needAssets ? "1" : "0")
                .params("upgradealert", needUpdate ? "1" : "0");

        return httpRequest
                .build()
                .createRequest(new ConfigResultParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener, true));
    }

    //上传日志信息到服务器上面去
    public Request uploadLog(String loginUser, String strDID, String strErrorLog) {
        RequestBuilder request = new RequestBuilder()
                .path("client", "log")
                .params("did", strDID)
                .params("v", strErrorLog);

        // TextUtils.isEmpty treats null and "" alike, so a log with no user in either form is sent
        // without uid.
        if (!TextUtils.isEmpty(loginUser))
            request.params("uid", loginUser);

        // A new RequestListener is built here because the method takes none, so callers get no
        // callback for the upload.
        return request.build()
                .createRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(new RequestListener(), true));
    }

}

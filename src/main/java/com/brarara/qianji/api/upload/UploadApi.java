/*
 * Builds the request for an upload token for the logged-in user, sending dt as a decimal string
 * and parsing the reply with StringValueParser.
 */
package com.brarara.qianji.api.upload;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.qianji.app.account.AccountManager;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class UploadApi extends HttpParams {

    //获取上传用的token
    public Request getUploadToken(int dt, RequestListener responseListener) {
        // false is passed as the second argument to createListener, the flag that other methods
        // here name showErrorToast or needToast.
        return new RequestBuilder()
                .path("common", "uploadtoken")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("dt", dt + "")
                .build().createRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener, false));
    }

}

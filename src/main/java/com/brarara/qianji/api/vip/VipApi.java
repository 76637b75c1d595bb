/*
 * Builds the VIP requests: activating by code, fetching the config, reporting a payment result,
 * and requesting Alipay order info. Each uses RequestBuilder under the vip path with uid.
 * activeByCode and onPayResult read their replies as a User, config reads a VipConfig, and the
 * order call uses StringValueParser.
 */
package com.brarara.qianji.api.vip;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.qianji.api.user.UserParser;

import app.net.request.RequestBuilder;
import app.ui.dialog.CollectionUtils;
import app.net.RequestListener;

import java.util.HashMap;

public class VipApi extends HttpParams {

    public Request activeByCode(String userId, String code, RequestListener requestListener) {
        return new RequestBuilder().path("vip", "vipcode").params("uid", userId).params("v", code).build().toRequest(new UserParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    public Request config(String userId, RequestListener requestListener) {
        return new RequestBuilder().path("vip", "config").params("uid", userId).build().toRequest(new VipConfigParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * payId is always sent; value and extra are sent only when they hold something.
     */
    public Request onPayResult(String userId, String payId, String value, HashMap<String, String> extra, RequestListener requestListener) {
        RequestBuilder params = new RequestBuilder().path("vip", "payresult").params("uid", userId).params("payid", payId);
        // TextUtils.isEmpty treats both null and an empty string as absent, so v is then left out.
        if (!TextUtils.isEmpty(value)) {
            params.params("v", value);
        }
        // extra becomes one JSON object string; for example, a map from key a to value b is sent
        // as {"a":"b"}.
        if (CollectionUtils.notEmpty(extra)) {
            params.params("extra", new Gson().toJson(extra));
        }
        return params.build().toRequest(new UserParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * value is an int sent as its decimal text; for example, 30 becomes "30".
     */
    public Request orderInfoAlipay(String userId, int value, RequestListener requestListener) {
        return new RequestBuilder().path("vip", "orderinfoalipay").params("uid", userId).params("v", value + "").build().toRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }
}

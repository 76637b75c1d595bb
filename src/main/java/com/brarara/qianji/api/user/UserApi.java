/*
 * Builds the user requests: reading and saving the address record (name, phone, address), and
 * sending config or profile changes. Each one starts a RequestBuilder under the user path with
 * uid. Unlike the other API classes here, each method passes true as the second argument to
 * createListener. getAddress reads its reply with StringValueParser, while the three writes use
 * BeanParser.
 */
package com.brarara.qianji.api.user;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.parser.StringValueParser;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

import org.json.JSONObject;

public class UserApi extends HttpParams {
    public Request getAddress(String userId, RequestListener requestListener) {
        return new RequestBuilder().path("user", "getaddress").params("uid", userId).build().toRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener, true));
    }

    public Request submitAddress(String userId, String name, String phone, String address, RequestListener requestListener) {
        return new RequestBuilder().path("user", "submitaddress").params("uid", userId).params("name", name).params("phone", phone).params("address", address).build().toRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener, true));
    }

    /**
     * config must be non-null, because its JSON text is sent as v. A null config throws
     * NullPointerException before any request is built.
     */
    public Request updateConfig(String userId, JSONObject config, RequestListener requestListener) {
        return new RequestBuilder().path("user", "updateconfig").params("uid", userId).params("v", config.toString()).build().toRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener, true));
    }

    /**
     * Has the same shape as updateConfig but posts to user/update; info must be non-null for the
     * same reason.
     */
    public Request updateInfo(String userId, JSONObject info, RequestListener requestListener) {
        return new RequestBuilder().path("user", "update").params("uid", userId).params("v", info.toString()).build().toRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener, true));
    }
}

/*
 * Sends a single request to assetline/init with the user id. An anonymous ValueParser reads the
 * reply's primitive value as a long.
 */
package com.brarara.qianji.network.api.assetline;

import com.android.volley.Request;
import com.google.gson.JsonPrimitive;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.ValueParser;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

/**
 * Starts the asset record of the user; the reply is the time (seconds) it started.
 */
public class AssetLineRequest extends HttpParams {

    public Request init(String uid, RequestListener listener) {
        return new RequestBuilder().path("assetline", "init")
                .params("uid", uid)
                .build().send(new ValueParser<Long>() {
                    @Override
                    protected Long parsePrimitive(JsonPrimitive primitive) {
                        // Gson's getAsLong also parses a numeric string. A decimal number is
                        // truncated, and non-numeric text throws NumberFormatException.
                        return primitive.getAsLong();
                    }
                }, new ApiResponseListener.ListenerFactory().createListener(listener));
    }
}

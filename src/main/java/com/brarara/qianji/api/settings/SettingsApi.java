/*
 * Builds the single settings request, which calls settings/headimages. It sends no user id or
 * other parameters, and its reply is read by StringListParser.
 */
package com.brarara.qianji.api.settings;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.StringListParser;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class SettingsApi extends HttpParams {
    public Request headimages(RequestListener requestListener) {
        return new RequestBuilder().path("settings", "headimages").build().toRequest(new StringListParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }
}

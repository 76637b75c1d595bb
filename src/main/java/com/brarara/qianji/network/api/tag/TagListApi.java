package com.brarara.qianji.network.api.tag;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.response.BaseResponse;

import app.net.request.RequestBuilder;

/**
 * The tag list request. Its raw reply goes to the future, which the caller waits on and parses
 * with TagListParser.
 */
public class TagListApi {

    /**
     * status is a tag status or Tag.STATUS_ALL; since is the last refresh time (0 asks for every
     * tag, otherwise only the changes after it).
     */
    public Request list(final RequestFuture<String> future, String uid, int status, long since) {
        ApiResponseListener<BaseResponse> listener = new ApiResponseListener<BaseResponse>(false) {
            @Override
            protected void onRawResponse(String data) {
                future.onResponse(data);
            }

            @Override
            public void onServerError(int code, String err) {
                super.onServerError(code, err);
                future.onErrorResponse(new VolleyError(err));
            }
        };
        return new RequestBuilder().path("tag", "list")
                .params("uid", uid)
                .params("status", String.valueOf(status))
                .params("t", String.valueOf(since))
                .build().createRequest(new TagListParser(), listener);
    }
}

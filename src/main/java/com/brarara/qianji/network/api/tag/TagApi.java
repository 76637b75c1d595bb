package com.brarara.qianji.network.api.tag;

import android.text.TextUtils;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.parser.BeanParser;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

/**
 * Saving a tag group or a tag. An empty id adds a new one; the reply carries only the status.
 */
public class TagApi {

    public Request submitGroup(String uid, String groupId, String name, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("tag", "submitgroup")
                .params("uid", uid)
                .params("name", name);
        if (!TextUtils.isEmpty(groupId)) {
            builder.params("id", groupId);
        }
        return builder.build().createRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }

    public Request submit(String uid, String groupId, String tagId, String name, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder().path("tag", "submit")
                .params("uid", uid)
                .params("groupid", groupId)
                .params("name", name);
        if (!TextUtils.isEmpty(tagId)) {
            builder.params("id", tagId);
        }
        return builder.build().createRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }
}

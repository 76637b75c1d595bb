/*
 * Builds the requests for the "assetgroup" endpoints and returns the Request that send gives back.
 * Every call sends the user id as uid, and id lists go as a Gson JSON array string in v. Group
 * lists are read by GroupListParser and a submitted group by GroupParser; the other calls read
 * only a status through StringValueParser. The caller's RequestListener is wrapped by
 * ApiResponseListener.ListenerFactory.
 */
package com.brarara.qianji.network.api.asset;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.AssetGroup;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 资产分组API. List replies carry the groups under "list", submit the saved group itself; the
 * other calls reply with the status only.
 */
public class AssetGroupApi extends HttpParams {

    public Request list(String uid, RequestListener listener) {
        return new RequestBuilder().path("assetgroup", "list")
                .params("uid", uid)
                .build().send(new GroupListParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Without a groupId a new group is made.
     */
    public Request submit(String uid, String groupId, String name, RequestListener listener) {
        RequestBuilder rb = new RequestBuilder().path("assetgroup", "submit")
                .params("uid", uid)
                .params("name", name);
        // Only null leaves groupid out; an empty string is still sent as a groupid.
        if (groupId != null) {
            rb.params("groupid", groupId);
        }
        return rb.build().send(new GroupParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request delete(String uid, String groupId, RequestListener listener) {
        return new RequestBuilder().path("assetgroup", "delete")
                .params("uid", uid)
                .params("groupid", groupId)
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The accounts join the group behind its count accounts, in the given order.
     */
    public Request addAsset(String uid, String groupId, List<Long> assetIds, int count, RequestListener listener) {
        // For example, assetIds [12, 30] go as "[12,30]" and a count of 3 goes as "3".
        return new RequestBuilder().path("assetgroup", "addasset")
                .params("uid", uid)
                .params("groupid", groupId)
                .params("v", new Gson().toJson(assetIds))
                .params("count", count + "")
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request removeAsset(String uid, long assetId, RequestListener listener) {
        // The account id goes under the key did, the same key AssetLineApi uses for an account id.
        return new RequestBuilder().path("assetgroup", "removeasset")
                .params("uid", uid)
                .params("did", assetId + "")
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The group ids in their new order.
     */
    public Request reOrder(String uid, List<String> groupIds, RequestListener listener) {
        // The list is sent in its given order; for example, ["g2","g1"] goes as the JSON text
        // ["g2","g1"].
        return new RequestBuilder().path("assetgroup", "reorder")
                .params("uid", uid)
                .params("v", new Gson().toJson(groupIds))
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    private static class GroupListParser extends ListParser<AssetGroup> {
        @Override
        protected Type getItemType() {
            // The anonymous TypeToken subclass keeps ArrayList<AssetGroup> available at runtime
            // despite erasure, which is the item type ListParser asks for.
            return new TypeToken<ArrayList<AssetGroup>>() {
            }.getType();
        }
    }

    private static class GroupParser extends ValueParser<AssetGroup> {
        @Override
        protected AssetGroup parseObject(JsonObject jsonObject) {
            // Maps the reply object straight onto AssetGroup by its Gson field names.
            return new Gson().fromJson(jsonObject, AssetGroup.class);
        }
    }
}

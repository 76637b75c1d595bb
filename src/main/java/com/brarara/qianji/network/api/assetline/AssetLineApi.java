/*
 * Builds the requests for the "assetline" endpoints and returns what send gives back. Snapshot
 * lists and id lists travel as Gson JSON strings in v. list and submit replies are parsed by
 * SnapshotListParser into AssetSnapshot items, and reset by StringValueParser.
 */
package com.brarara.qianji.network.api.assetline;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.qianji.data.model.AssetSnapshot;
import com.brarara.qianji.filter.filters.DateFilter;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 资产记录API: the balance snapshots of the user's accounts. list and submit reply with
 * snapshots under "list", reset with the status only.
 */
public class AssetLineApi extends HttpParams {

    /**
     * The snapshots of one account (assetId), or of all (-1), within the range when one is given.
     */
    public Request list(String uid, long assetId, DateFilter range, RequestListener listener) {
        // The account id is sent as decimal text under did; for example, -1 goes as "-1".
        RequestBuilder rb = new RequestBuilder().path("assetline", "list")
                .params("uid", uid)
                .params("did", assetId + "");
        // Without a range, neither start nor end is sent. With one, both are sent, as whole
        // seconds from the DateFilter.
        if (range != null) {
            rb.params("start", range.getStartInSecond() + "").params("end", range.getEndInSecond() + "");
        }
        return rb.build().send(new SnapshotListParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Sets the snapshots' values; the reply holds the snapshots of their accounts.
     */
    public Request submit(String uid, List<AssetSnapshot> snapshots, RequestListener listener) {
        // Each snapshot is serialised by its Gson field names, so renaming a field of
        // AssetSnapshot changes what the server receives.
        return new RequestBuilder().path("assetline", "submit")
                .params("uid", uid)
                .params("v", new Gson().toJson(snapshots))
                .build().send(new SnapshotListParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Gives the snapshots of these ids their recorded values back.
     */
    public Request reset(String uid, List<String> dataIds, RequestListener listener) {
        // For example, ids a and b go as the JSON text ["a","b"].
        return new RequestBuilder().path("assetline", "reset")
                .params("uid", uid)
                .params("v", new Gson().toJson(dataIds))
                .build().send(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    private static class SnapshotListParser extends ListParser<AssetSnapshot> {
        @Override
        protected Type getItemType() {
            // The TypeToken subclass keeps AssetSnapshot as the list item type for ListParser
            // after erasure.
            return new TypeToken<ArrayList<AssetSnapshot>>() {
            }.getType();
        }
    }
}

/*
 * Builds the single request for bill/refund, taking the user id from the logged-in account instead
 * of from the caller.
 */
package com.brarara.qianji.network.api.bill;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.http.BillListParser;

import org.json.JSONObject;

import app.net.RequestListener;
import app.net.request.RequestBuilder;

public class RefundApi extends HttpParams {

    /**
     * 退款: data holds the refund's money and time (and billid when an existing refund is changed);
     * the server answers the source bill and the refund bill, in that order.
     */
    public Request refund(long sourceBillId, JSONObject data, RequestListener listener) {
        // sourceBillId goes as decimal text in billid and data as its JSON text, so a null data
        // throws before any request is built. BillListParser reads the two bills of the reply.
        return new RequestBuilder().path("bill", "refund").params("uid", AccountManager.getInstance().getLoginUserID())
                .params("billid", "" + sourceBillId).params("data", data.toString()).build()
                .createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().create(listener));
    }
}

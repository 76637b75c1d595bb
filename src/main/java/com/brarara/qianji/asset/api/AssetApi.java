/*
 * Sends the asset-account requests the same way as the account API: build an "asset" path, add
 * parameters and send it with a parser and a factory-wrapped listener, returning the Volley
 * Request. list, listLoan and typeList read the user id from the AccountManager singleton at call
 * time. The other user-scoped methods take it as a uid or key argument, and bankList sends no user
 * id. Ids go out as decimal strings, and structured values such as the sort order and the account
 * entry are serialized with Gson.
 */
package com.brarara.qianji.asset.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.parser.BeanParser;
import app.net.request.RequestBuilder;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bank;
import app.net.RequestListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 资产API
 */

public class AssetApi extends HttpParams {

    /**
     * No parameters are sent; BankListType parses the reply into a list of Bank.
     */
    public Request bankList(RequestListener<ListResponse<Bank>> requestListener) {
        return new RequestBuilder().path("asset", "banklist").build().send(new BankListType(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * The account to delete goes in "did", and the reply is parsed as an asset account list.
     */
    public Request delete(String uid, long accountId, RequestListener listener) {
        return new RequestBuilder().path("asset", "delete")
                .params("uid", uid)
                .params("did", accountId + "")
                .build().send(new AssetAccountListType(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Uses the same uid/did pair as delete and visible, but expects only a BeanParser
     * acknowledgement.
     */
    public Request finish(String uid, long accountId, RequestListener<SingleResponse> listener) {
        return new RequestBuilder().path("asset", "finish")
                .params("uid", uid)
                .params("did", accountId + "")
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request list(int status, RequestListener listener) {
        // Read at call time rather than passed in, so it is whatever AccountManager reports at the
        // moment of the call.
        String uid = AccountManager.getInstance().getLoginUserID();
        return new RequestBuilder().path("asset", "list")
                .params("uid", uid)
                .params("status", status + "")
                .build().send(new AssetAccountListType(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Like list, but adds the loan type as "t"; both ints go out as decimal strings, e.g. type 2
     * becomes "2".
     */
    public Request listLoan(int type, int status, RequestListener listener) {
        String uid = AccountManager.getInstance().getLoginUserID();
        return new RequestBuilder().path("asset", "listloan")
                .params("uid", uid)
                .params("t", type + "")
                .params("status", status + "")
                .build().send(new AssetAccountListType(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The new order is the list of ids serialized by Gson as a JSON array, e.g. [5, 2, 9] becomes
     * "[5,2,9]" in "v".
     */
    public Request reorder(String key, List<Long> sort, RequestListener<SingleResponse> listener) {
        return new RequestBuilder().path("asset", "reorder")
                .params("uid", key)
                .params("v", new Gson().toJson(sort))
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request submit(String key, AssetAccount entry, JSONObject extra, boolean withBill, long bookId,
                          RequestListener<AssetAccountResult> listener) {
        // withBill maps to "1" or "0" in "withdiff", and the whole entry is serialized with Gson
        // into "v".
        RequestBuilder rb = new RequestBuilder().path("asset", "submit")
                .params("uid", key)
                .params("withdiff", withBill ? "1" : "0")
                .params("bookid", "" + bookId)
                .params("v", new Gson().toJson(entry));

        // extra is optional; when it is null the key is left out rather than sent empty.
        if (extra != null) {
            rb.params("extra", extra.toString());
        }

        // AssetSubmitParser returns the saved account, and the bill when present, in an
        // AssetAccountResult.
        return rb.build().send(new AssetSubmitParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Reads the uid from AccountManager like list does, and parses asset types with
     * AssetTypeListType.
     */
    public Request typeList(RequestListener listener) {
        String uid = AccountManager.getInstance().getLoginUserID();
        return new RequestBuilder().path("asset", "typelist")
                .params("uid", uid)
                .build().send(new AssetTypeListType(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Sends the account id as "did" to the "visible" path; the reply is only an acknowledgement.
     */
    public Request visible(String key, long id, RequestListener<SingleResponse> listener) {
        return new RequestBuilder().path("asset", "visible")
                .params("uid", key)
                .params("did", id + "")
                .build().send(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

}

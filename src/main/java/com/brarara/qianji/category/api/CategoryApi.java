/*
 * Sends the category requests. Most methods send at once with a parser and a wrapped listener, but
 * syncList only creates the request for a caller waiting on a future. Several methods take the
 * user id from the logged-in account through AccountManager, the others from the caller. Optional
 * ids are sent only when greater than zero, so zero or a negative value leaves the parameter out.
 */
package com.brarara.qianji.category.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.response.BaseResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.parser.IntParser;
import com.brarara.qianji.app.account.AccountManager;
import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class CategoryApi extends HttpParams {

    /**
     * When to_parent_category_id is zero or less, no parentid is sent; CategoryParser reads the
     * reply as one Category.
     */
    public Request changeLevel(String uid, long from_category_id, long to_parent_category_id, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder()
                .path("category", "changelevel")
                .params("uid", uid)
                .params("did", "" + from_category_id);
        if (to_parent_category_id > 0) {
            builder.params("parentid", "" + to_parent_category_id);
        }
        return builder.build()
                .send(new CategoryParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The id passed as book_id is sent as "did". newcateid goes out only for a positive
     * replacement id, so replace_category_id 0 sends just uid and did.
     */
    public Request delete(long book_id, long replace_category_id, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder()
                .path("category", "delete")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", "" + book_id);
        if (replace_category_id > 0) {
            builder.params("newcateid", "" + replace_category_id);
        }
        return builder.build()
                .send(new BeanParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * IntParser reads the reply as an integer, which the caller can check before calling delete().
     */
    public Request deleteCheck(long category_id, RequestListener listener) {
        return new RequestBuilder()
                .path("category", "deletecheck")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("did", "" + category_id)
                .build()
                .send(new IntParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * CategorySubmitListParser decodes the reply list as IconItem entries.
     */
    public Request iconlist(RequestListener listener) {
        return new RequestBuilder()
                .path("category", "iconlist")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .build()
                .send(new CategorySubmitListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * forceUpdate is passed to the listener factory, unlike the other calls here, and the request
     * goes to the listv2 action with bookid and type.
     */
    public Request list(RequestListener listener, long bookid, int type, boolean forceUpdate) {
        return new RequestBuilder()
                .path("category", "listv2")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("bookid", "" + bookid)
                .params("t", "" + type)
                .build()
                .send(new CategoryListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener, forceUpdate));
    }

    /**
     * The same list as list(), for a caller that waits on the future: the raw reply (parsed by
     * the caller with CategoryListParser) or the error goes to it. type -1 asks for every type.
     */
    public Request<String> syncList(final RequestFuture<String> future, String uid, long bookid, int type) {
        // The listener is built with the constructor argument false; its overrides hand results to
        // the future instead of to a RequestListener.
        ApiResponseListener<BaseResponse> listener = new ApiResponseListener<BaseResponse>(false) {
            @Override
            protected void onRawResponse(String data) {
                // The unparsed reply text goes to the future, which is why the caller parses it
                // itself.
                future.onResponse(data);
            }

            @Override
            public void onServerError(int code, String err) {
                // Each error override runs the base handling first, then fails the future with a
                // VolleyError so a thread blocked on get() is released.
                super.onServerError(code, err);
                future.onErrorResponse(new VolleyError(err));
            }

            @Override
            public void onNetworkNotAviliable() {
                super.onNetworkNotAviliable();
                future.onErrorResponse(new VolleyError("network not available"));
            }
        };
        // createRequest is called here instead of send, and that Request is returned to the
        // caller.
        return new RequestBuilder()
                .path("category", "listv2")
                .params("uid", uid)
                .params("bookid", "" + bookid)
                .params("t", "" + type)
                .build()
                .createRequest(new CategoryListParser(), listener);
    }

    /**
     * Both ids are always sent, unlike changeLevel where the parent is optional.
     */
    public Request moveSubCategory(String uid, long subcategory_id, long parent_id, RequestListener listener) {
        return new RequestBuilder()
                .path("category", "movesubcate")
                .params("uid", uid)
                .params("did", subcategory_id + "")
                .params("parentid", parent_id + "")
                .build()
                .send(new CategoryParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * The caller's JSON is sent unchanged as "v" to the reorder3 action.
     */
    public Request reorder(String json, RequestListener listener) {
        return new RequestBuilder()
                .path("category", "reorder3")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("v", json)
                .build()
                .send(new BeanParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request submit(long book_id, long parent_id, long local_category_id, String name, String icon, int type, RequestListener listener) {
        RequestBuilder builder = new RequestBuilder()
                .path("category", "submitv2")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("bookid", "" + book_id)
                .params("v", name)
                .params("t", type + "");
        // For example, submit(5, 0, 0, "Food", null, 1, l) sends only uid, bookid=5, v=Food and
        // t=1. A positive local_category_id adds did, a positive parent_id adds parentid, and an
        // icon that is neither null nor empty adds icon.
        if (local_category_id > 0) {
            builder.params("did", "" + local_category_id);
        }
        if (parent_id > 0) {
            builder.params("parentid", "" + parent_id);
        }
        if (!TextUtils.isEmpty(icon)) {
            builder.params("icon", icon);
        }
        return builder.build()
                .send(new CategoryParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }
}

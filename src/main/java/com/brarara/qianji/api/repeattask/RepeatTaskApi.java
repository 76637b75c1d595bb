/*
 * Builds Volley requests for the repeat_task endpoints in the same way as the installment calls.
 * Path, uid and the per-call parameters go into a RequestBuilder. The built request then gets a
 * parser and a listener wrapping the caller's RequestListener.
 */
package com.brarara.qianji.api.repeattask;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class RepeatTaskApi extends HttpParams {
    public Request delete(String userId, long id, RequestListener requestListener) {
        return new RequestBuilder().path("repeat_task", "delete").params("uid", userId).params("did", id + "").build().toRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * Unlike the installment list, this has no id filter; only uid and page are sent.
     */
    public Request list(String userId, int page, RequestListener requestListener) {
        return new RequestBuilder().path("repeat_task", "list").params("uid", userId).params("page", page + "").build().toRequest(new RepeatTaskListParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * The reply is read with RepeatTaskDetailParser, which yields the task and any bills.
     */
    public Request submit(String userId, String value, RequestListener requestListener) {
        return new RequestBuilder().path("repeat_task", "submit").params("uid", userId).params("v", value).build().toRequest(new RepeatTaskDetailParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }
}

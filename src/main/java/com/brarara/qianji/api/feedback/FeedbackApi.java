/*
 * Creates the two feedback requests: submit posts a message and parses the stored entry with
 * FeedbackParser, while list pages through entries with FeedbackListParser. Both wrap the caller's
 * listener through the same ApiResponseListener factory.
 */
package com.brarara.qianji.api.feedback;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.qianji.app.account.AccountManager;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class FeedbackApi extends HttpParams {

    /**
     * The qq argument is sent as uid, and the numeric type is sent as its decimal string, so 2
     * becomes "2".
     */
    public Request submit(String qq, String content, int type, RequestListener responseListener) {
        return new RequestBuilder()
                .path("feedback", "post")
                .params("uid", qq)
                .params("t", type + "")
                .params("cont", content)
                .build()
                .createRequest(new FeedbackParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

    /**
     * ismy is "1" to ask for only the user's own entries and "0" otherwise; uid comes from
     * AccountManager, not from a parameter.
     */
    public Request list(int page, boolean getMyFeedbacks, RequestListener responseListener) {
        return new RequestBuilder()
                .path("feedback", "list")
                .params("page", page + "")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("ismy", getMyFeedbacks ? "1" : "0")
                .build()
                .createRequest(new FeedbackListParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

}

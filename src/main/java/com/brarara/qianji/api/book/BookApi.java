/*
 * Builds the network request that clears a ledger's records for one user within a start and end
 * time window. The reply goes to a BeanParser, and the caller's listener is wrapped through
 * ApiResponseListener's factory.
 */
package com.brarara.qianji.api.book;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class BookApi extends HttpParams {

    //清空账本，start和end限定时间范围
    public Request clearBook(String loginUser, long bookId, long startTime, long endTime, RequestListener listener) {
        // Numbers become strings by concatenation, so bookId 7 is sent as "7".
        return new RequestBuilder()
                .path("data", "clearbook")
                .params("uid", loginUser)
                .params("bookid", bookId + "")
                .params("start", startTime + "")
                .params("end", endTime + "")
                .build().createRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

}

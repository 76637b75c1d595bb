/*
 * Builds the statistics request for stat/full2. The user id comes from AccountManager and the book
 * id from BookManager, not from the caller, and filters are attached only when given.
 * StatisticsParser turns the reply into BillStatistics.
 */
package com.brarara.qianji.api.statistics;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.filter.filters.BaseFilter;
import com.brarara.qianji.filter.util.FilterUtils;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

import java.util.List;

public class StatisticsApi extends HttpParams {
    public Request full(List<BaseFilter> list, RequestListener requestListener) {
        RequestBuilder params = new RequestBuilder().path("stat", "full2").params("uid", AccountManager.getInstance().getLoginUserID()).params("bookid", BookManager.getInstance().getCurrentBookId() + "");
        // A null or empty filter list leaves out the flts parameter altogether, rather than
        // sending an empty filter set.
        if (list != null && !list.isEmpty()) {
            params.params("flts", FilterUtils.buildFilterParams(list).toString());
        }
        return params.build().toRequest(new StatisticsParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }
}

/*
 * Builds the paged request that fetches bill data for export, using the logged-in user from
 * AccountManager and parsing the reply with BillListParser. Filter criteria are sent only as one
 * combined parameter built by FilterUtils.
 */
package com.brarara.qianji.api.export;

import app.net.request.RequestBuilder;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.qianji.bill.http.BillListParser;
import com.brarara.qianji.filter.filters.AssetsFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.brarara.qianji.filter.util.FilterUtils;
import com.brarara.qianji.app.account.AccountManager;
import app.net.RequestListener;

public class ExportApi extends HttpParams {

    //获取账单的json数据
    public Request fetchList(int page, long bookId, DateFilter dateFilter, TypesFilter typesFilter,
                             AssetsFilter assetsFilter,
                             RequestListener responseListener) {
        RequestBuilder httpRequest = new RequestBuilder()
                .path("export", "fetchlist")
                .params("uid", AccountManager.getInstance().getLoginUserID())
                .params("bookid", bookId + "")
                .params("page", page + "");
        // All three filters must be present for flts to be sent; if any one is null, for example
        // when only a date filter is given, the request goes out with no filter parameter at all.
        if (dateFilter != null && typesFilter != null && assetsFilter != null) {
            httpRequest.params("flts", FilterUtils.buildFilterParams(dateFilter, typesFilter, assetsFilter).toString());
        }

        return httpRequest
                .build().createRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().createListener(responseListener));
    }

}

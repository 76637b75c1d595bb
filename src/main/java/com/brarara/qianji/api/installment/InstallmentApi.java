/*
 * Builds Volley requests for the installment endpoints: delete, a paged list, the paged bills of
 * one installment, and submit. Each method adds path segments and string parameters to a new
 * RequestBuilder, builds it, and pairs it with a parser for that reply shape and a listener
 * wrapping the caller's RequestListener. Numbers are sent as text by concatenating them with an
 * empty string.
 */
package com.brarara.qianji.api.installment;

import com.android.volley.Request;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.qianji.bill.http.BillListParser;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

public class InstallmentApi extends HttpParams {

    public Request delete(String userId, long id, RequestListener requestListener) {
        return new RequestBuilder().path("installment", "delete").params("uid", userId).params("did", id + "").build().toRequest(new BeanParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * Unlike listBillsByInstallment, the installment id here is optional and comes after page.
     */
    public Request list(String userId, int page, long id, RequestListener requestListener) {
        RequestBuilder path = new RequestBuilder().path("installment", "list").params("uid", userId).params("page", page + "");
        // a positive id limits the list to that installment
        if (id > 0) {
            path.params("did", id + "");
        }
        return path.build().toRequest(new InstallmentListParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * Pages through the bills of one installment, so the reply is read with BillListParser rather
     * than an installment parser.
     */
    public Request listBillsByInstallment(String userId, long installmentId, int page, RequestListener requestListener) {
        return new RequestBuilder().path("installment", "listbills").params("uid", userId).params("did", installmentId + "").params("page", page + "").build().toRequest(new BillListParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }

    /**
     * value is sent unchanged as v, and the reply is read as an InstallmentDetail: the installment
     * plus any bills.
     */
    public Request submit(String userId, String value, RequestListener requestListener) {
        return new RequestBuilder().path("installment", "submit").params("uid", userId).params("v", value).build().toRequest(new InstallmentDetailParser(), new ApiResponseListener.ListenerFactory().createListener(requestListener));
    }
}

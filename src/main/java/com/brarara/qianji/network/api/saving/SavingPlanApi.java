/*
 * Every method follows one pattern: a RequestBuilder on savingplan/<action>, the user id as uid,
 * and the other values as strings. It then calls toRequest with a parser and the caller's listener
 * wrapped by ApiResponseListener.ListenerFactory. list reads plans through PlanListParser. submit
 * and deposit yield a SavingPlanResponse holding the plan and an optional bill. The remaining
 * calls read only a status through StringValueParser.
 */
package com.brarara.qianji.network.api.saving;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.arc.http.parser.StringValueParser;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.savingplan.data.SavingPlan;

import com.google.gson.JsonObject;

import app.net.request.RequestBuilder;
import app.net.RequestListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Request factories for the saving plan endpoints (ctrl "savingplan"). Each method only builds a
 * Volley request; the caller queues it.
 */
public class SavingPlanApi extends HttpParams {

    /**
     * Reply data: {"list": [plan, ...]}, each plan with its recorded transactions.
     */
    public Request list(String userId, RequestListener listener) {
        // Only uid is sent.
        return new RequestBuilder().path("savingplan", "list").params("uid", userId).build()
                .toRequest(new PlanListParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Creates or updates a plan; v is the plan as JSON. Reply data: {"plan": plan}.
     */
    public Request submit(String userId, SavingPlan plan, RequestListener listener) {
        // The whole plan goes in v as Gson JSON by its field names.
        return new RequestBuilder().path("savingplan", "submit").params("uid", userId).params("v", new Gson().toJson(plan)).build()
                .toRequest(new SavingPlanResponseParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * Records a deposit; extra (bookId, outAssetId, inAssetId, currency, images, tags) asks for a
     * transfer bill as well. Reply data: {"plan": plan, "bill": bill or absent}.
     */
    public Request deposit(String userId, String planId, double amount, String remark, long timeInSec, Map<String, Object> extra, RequestListener listener) {
        // The amount is converted with String.valueOf(double): 12.5 gives "12.5" and 100 gives
        // "100.0". Values of 10^7 or more switch to exponent form, for example "1.0E7". The time
        // goes as whole seconds.
        RequestBuilder builder = new RequestBuilder().path("savingplan", "deposit").params("uid", userId).params("planid", planId)
                .params("amount", String.valueOf(amount)).params("remark", remark).params("time", String.valueOf(timeInSec));
        // A null or empty extra map sends no extra parameter at all.
        if (extra != null && !extra.isEmpty()) {
            builder.params("extra", new Gson().toJson(extra));
        }
        return builder.build().toRequest(new SavingPlanResponseParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request cancelDeposit(String userId, String transId, RequestListener listener) {
        return new RequestBuilder().path("savingplan", "canceldeposit").params("uid", userId).params("transid", transId).build()
                .toRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * delbills 1 also deletes the bills the plan's deposits created.
     */
    public Request delete(String userId, String planId, boolean delBills, RequestListener listener) {
        return new RequestBuilder().path("savingplan", "delete").params("uid", userId).params("planid", planId)
                .params("delbills", delBills ? "1" : "0").build()
                .toRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    /**
     * ids: plan ids in their new order, as a JSON array.
     */
    public Request reorder(String userId, List<String> ids, RequestListener listener) {
        return new RequestBuilder().path("savingplan", "reorder").params("uid", userId).params("v", new Gson().toJson(ids)).build()
                .toRequest(new StringValueParser(), new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    static final class PlanListParser extends ListParser<SavingPlan> {
        @Override
        protected Type getItemType() {
            // Gives ListParser the SavingPlan item type at runtime through the TypeToken subclass.
            return new TypeToken<List<SavingPlan>>() {
            }.getType();
        }
    }

    static final class SavingPlanResponseParser extends BaseParser<SavingPlanResponse> {
        @Override
        protected SavingPlanResponse createBean() {
            return new SavingPlanResponse();
        }

        @Override
        protected void onDataParsed(SavingPlanResponse response, JsonObject data) {
            // The base step runs first. setData below then replaces its data, but only when a plan
            // object is present.
            super.onDataParsed(response, data);
            Gson gson = new Gson();
            // Each key is checked for presence and object type. A missing, JSON null or non-object
            // plan or bill is skipped and leaves that field of the response untouched.
            if (data.has("plan") && data.get("plan").isJsonObject()) {
                response.setData(gson.fromJson(data.get("plan"), SavingPlan.class));
            }
            if (data.has("bill") && data.get("bill").isJsonObject()) {
                response.bill = gson.fromJson(data.get("bill"), Bill.class);
            }
        }
    }
}

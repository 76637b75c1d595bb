/*
 * Sends the budget list and submit requests. Both add the date filter, turned into JSON by
 * FilterUtils, as "flts". Both parse the reply with BudgetListParser, so a submit returns the same
 * budget list data as a list call.
 */
package com.brarara.qianji.budget.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.HttpParams;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.util.FilterUtils;
import app.net.request.RequestBuilder;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;

import java.util.List;

public class BudgetApi extends HttpParams {

    /**
     * The date filter is sent as JSON text in "flts" alongside the book id.
     */
    public Request list(String uid, long bookid, DateFilter dateFilter, RequestListener listener) {
        JsonElement filterParams = FilterUtils.buildFilterParams(dateFilter);
        RequestBuilder builder =
                new RequestBuilder()
                        .path("budget", "list")
                        .params("uid", uid)
                        .params("bookid", "" + bookid)
                        .params("flts", filterParams.toString());
        return builder.build()
                .send(new BudgetListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }

    public Request submit(String uid, long bookid, List<Budget> budgetsToChange, List<Long> budgetsToDelete, DateFilter dateFilter, RequestListener listener) {
        JsonElement filterParams = FilterUtils.buildFilterParams(dateFilter);
        RequestBuilder builder =
                new RequestBuilder()
                        .path("budget", "submit")
                        .params("uid", uid)
                        .params("bookid", "" + bookid)
                        .params("flts", filterParams.toString());

        // changelist is added only when there are budgets to change, and null entries are skipped.
        // A list that holds only nulls still sends the empty array "[]".
        if (CollectionUtils.notEmpty(budgetsToChange)) {
            JsonArray array = new JsonArray();
            for (Budget budget : budgetsToChange) {
                if (budget != null) {
                    array.add(budget.toAPIJson());
                }
            }
            builder.params("changelist", array.toString());
        }

        if (CollectionUtils.notEmpty(budgetsToDelete)) {
            // Gson writes the ids as a JSON array, so ids 3 and 7 become "[3,7]"; with no ids the
            // dellist parameter is left out.
            builder.params("dellist", new Gson().toJson(budgetsToDelete));
        }
        return builder.build()
                .send(new BudgetListParser(),
                        new ApiResponseListener.ListenerFactory().createListener(listener));
    }
}

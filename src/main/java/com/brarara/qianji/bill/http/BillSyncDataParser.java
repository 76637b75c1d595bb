/*
 * Fills a BillSyncData from the reply object after the base parser's own step. Gson reads the
 * optional "list" into the bill data and the optional "budgets" into the budget list, each as an
 * ArrayList. "sync_result" becomes a BillSyncResult. Optional keys that are missing leave their
 * fields null, but "year" and "month" are read without a check.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillSyncResult;
import com.brarara.qianji.data.model.Budget;

import java.util.ArrayList;

public class BillSyncDataParser extends BaseParser<BillSyncData> {
    @Override
    protected BillSyncData createBean() {
        return new BillSyncData();
    }

    @Override
    protected void onDataParsed(BillSyncData item, JsonObject object) {
        super.onDataParsed(item, object);
        Gson gson = new Gson();
        if (object.has("list")) {
            item.setData((ArrayList<Bill>) gson.fromJson(object.get("list"), new TypeToken<ArrayList<Bill>>() {
            }.getType()));
        }
        // A reply without "year" or "month" makes object.get return null, so getAsInt throws a
        // NullPointerException here and parsing fails.
        item.setYear(object.get("year").getAsInt());
        item.setMonth(object.get("month").getAsInt());
        if (object.has("sync_result")) {
            item.setSyncResult(gson.fromJson(object.get("sync_result"), BillSyncResult.class));
        }
        if (object.has("budgets")) {
            item.setBudgetList((ArrayList<Budget>) gson.fromJson(object.get("budgets"), new TypeToken<ArrayList<Budget>>() {
            }.getType()));
        }
    }
}

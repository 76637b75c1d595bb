/*
 * Decodes a budget reply into a BudgetListData inside a ValueResponse. The base parser's handling
 * of the response comes first, then the three lists are read from the reply object with Gson.
 */
package com.brarara.qianji.budget.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.arc.http.parser.BaseParser;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;

import java.util.ArrayList;
import java.util.List;

public class BudgetListParser extends BaseParser<ValueResponse<BudgetListData>> {

    @Override
    protected ValueResponse<BudgetListData> createBean() {
        return new ValueResponse<>();
    }

    @Override
    protected void onDataParsed(ValueResponse<BudgetListData> valueResponse, JsonObject jsonObject) {
        // The base handling runs before any budget field is read.
        super.onDataParsed(valueResponse, jsonObject);

        List<Budget> budgets;
        List<Bill> billList = null;
        List<DatetimeSpend> dayStatistics = null;
        // "list" is read without a has() check, so every reply reaching this parser is expected to
        // carry it as an array; each element becomes a Budget.
        budgets = new Gson().fromJson(jsonObject.get("list").getAsJsonArray(), new TypeToken<ArrayList<Budget>>() {
        }.getType());

        // "bills" and "daystats" are optional in the response
        if (jsonObject.has("bills")) {
            billList = new Gson().fromJson(jsonObject.get("bills").getAsJsonArray(), new TypeToken<ArrayList<Bill>>() {
            }.getType());
        }
        if (jsonObject.has("daystats")) {
            dayStatistics = new Gson().fromJson(jsonObject.get("daystats").getAsJsonArray(), new TypeToken<ArrayList<DatetimeSpend>>() {
            }.getType());
        }

        BudgetListData budgetListData = new BudgetListData();
        budgetListData.budgets = budgets;
        budgetListData.billList = billList;
        budgetListData.dayStatistics = dayStatistics;

        // The assembled data is attached last, after all three lists are decoded.
        valueResponse.setData(budgetListData);
    }
}

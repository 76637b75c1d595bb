/*
 * Holds one decoded budget reply: the budgets from "list" plus the bills and per-day statistics,
 * which stay null when the reply lacks them.
 */
package com.brarara.qianji.budget.api;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;

import java.util.List;

public class BudgetListData {

    @SerializedName("bills")
    public List<Bill> billList;

    @SerializedName("daystats")
    public List<DatetimeSpend> dayStatistics;

    @SerializedName("list")
    public List<Budget> budgets;
}

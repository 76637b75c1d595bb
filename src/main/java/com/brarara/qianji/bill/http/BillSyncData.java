/*
 * Reply for one month's bill fetch: the bill list is the value held by ValueResponse, and
 * alongside it sit the year and month the reply covers, the budgets, and the sync result for
 * changes that were sent with the request. The Gson names match the reply keys, while
 * BillSyncDataParser fills the fields by hand through the setters.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.annotations.SerializedName;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillSyncResult;
import com.brarara.qianji.data.model.Budget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillSyncData extends ValueResponse<ArrayList<Bill>> implements Serializable {

    /**
     * Package-private, and 0 until set; BillSyncDataParser always sets both year and month.
     */
    @SerializedName("year")
    int year;
    @SerializedName("month")
    int month;

    /**
     * Null when the reply carried no "budgets".
     */
    @SerializedName(("budgets"))
    private List<Budget> budgetList;

    /**
     * Null when the reply carried no "sync_result", for example when no unsynced changes were
     * sent.
     */
    @SerializedName("sync_result")
    private BillSyncResult syncResult;

    public List<Budget> getBudgetList() {
        return budgetList;
    }

    public int getMonth() {
        return month;
    }

    public BillSyncResult getSyncResult() {
        return syncResult;
    }

    public int getYear() {
        return year;
    }

    public void setBudgetList(List<Budget> budgetList) {
        this.budgetList = budgetList;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSyncResult(BillSyncResult syncResult) {
        this.syncResult = syncResult;
    }

    public void setYear(int year) {
        this.year = year;
    }
}

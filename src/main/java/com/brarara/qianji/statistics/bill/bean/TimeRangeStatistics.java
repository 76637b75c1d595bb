/*
 * Holds bill statistics for one time range as Gson fills them from JSON, keyed by the names in
 * @SerializedName and by the private field names. The four lists hold spending categories, income
 * categories, months and days. Beside them are totals, counts and per-day and per-month spending
 * averages, all read-only here. getTotalItemCount sizes a combined sectioned view from whichever
 * lists are non-empty. prepare orders the spending categories in place.
 */
package com.brarara.qianji.statistics.bill.bean;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.UnProguard;

import java.util.ArrayList;
import java.util.Collections;

public class TimeRangeStatistics implements UnProguard {

    @SerializedName("catebills")
    public ArrayList<CategoryStat> categoryStatistics;

    @SerializedName("incatebills")
    public ArrayList<CategoryStat> incomeCategoryStatistics;

    @SerializedName("monthbills")
    public ArrayList<MonthStat> monthStatistics;

    @SerializedName("daybills")
    public ArrayList<DayStat> dayStatistics;

    private float totalspend;
    private float totalincome;

    private int spendcount;
    private int incomecount;

    /**
     * 日均支出
     */
    private float dayaveragespend;

    /**
     * 月均支出
     */
    private float monthaveragespend;

    private boolean showdaystatlist = false;

    public float getDayaveragespend() {
        return dayaveragespend;
    }

    public int getIncomecount() {
        return incomecount;
    }

    public float getMonthaveragespend() {
        return monthaveragespend;
    }

    public int getSpendcount() {
        return spendcount;
    }

    public float getTotalIncome() {
        return totalincome;
    }

    /**
     * Each non-empty section adds its entries plus one, and one more is added when any section
     * counted. Example: billType 0, three spending categories, two months, day list hidden gives
     * (3+1)+(2+1)=7, then 8; all empty gives 0.
     */
    public int getTotalItemCount(int billType) {
        int total = 0;
        // types 0 and -1 count the spending categories, any other type the income categories
        if (billType == 0 || billType == -1) {
            if (!(categoryStatistics == null || categoryStatistics.isEmpty())) {
                total += categoryStatistics.size() + 1;
            }
        } else if (!(incomeCategoryStatistics == null || incomeCategoryStatistics.isEmpty())) {
            total += incomeCategoryStatistics.size() + 1;
        }
        if (!(monthStatistics == null || monthStatistics.isEmpty())) {
            total += monthStatistics.size() + 1;
        }
        // Day entries count only when showdaystatlist is true; it starts false and no method here
        // sets it.
        if (!(dayStatistics == null || dayStatistics.isEmpty()) && showDailyBillList()) {
            total += dayStatistics.size() + 1;
        }
        if (total > 0) {
            return total + 1;
        }
        return total;
    }

    public float getTotalSpend() {
        return totalspend;
    }

    /**
     * Non-null is enough, so two empty lists still return true.
     */
    public boolean hasAllCates() {
        return (categoryStatistics == null || incomeCategoryStatistics == null) ? false : true;
    }

    public boolean onlyIncomeCates() {
        return categoryStatistics == null && incomeCategoryStatistics != null;
    }

    public boolean onlySpendCates() {
        return categoryStatistics != null && incomeCategoryStatistics == null;
    }

    /**
     * Only the spending categories are sorted, by CategoryStat's natural order; the income list
     * keeps its deserialized order.
     */
    public void prepare() {
        if (this.categoryStatistics != null) {
            Collections.sort(this.categoryStatistics);
        }
    }

    public boolean showDailyBillList() {
        return this.showdaystatlist;
    }

}

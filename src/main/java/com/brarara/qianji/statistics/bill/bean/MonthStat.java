/*
 * Bill summary for one month, keyed by monthInt and carrying a title and an isAverage flag.
 * compareTo sorts by monthInt from largest to smallest, which BillStatistics.prepare relies on.
 */
package com.brarara.qianji.statistics.bill.bean;

import com.google.gson.annotations.SerializedName;

public class MonthStat extends BillSummary implements Comparable<MonthStat> {
    //monthint
    @SerializedName("monthint")
    private int monthInt;
    /**
     * Defaults to false, so Gson keeps false when the JSON has no "isaverage" key.
     */
    @SerializedName("isaverage")
    private boolean isAverage = false;
    @SerializedName("title")
    private String title;

    public int getMonthInt() {
        return this.monthInt;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isAverage() {
        return this.isAverage;
    }

    public void setIsaverage(boolean isAverage) {
        this.isAverage = isAverage;
    }

    public void setMonthint(int month) {
        this.monthInt = month;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(MonthStat obj) {
        // The arguments are reversed: a monthInt of 5 sorts before 3.
        return Integer.compare(obj.monthInt, this.monthInt);
    }
}

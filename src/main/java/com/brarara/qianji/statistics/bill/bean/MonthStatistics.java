/*
 * Holds one period's income, spending and bill count under a title, optionally flagged as an
 * average, and sorts periods by monthint from largest to smallest.
 */
package com.brarara.qianji.statistics.bill.bean;

import androidx.annotation.NonNull;

import com.brarara.qianji.data.model.UnProguard;

/**
 * 账单统计结果
 * 按月统计
 */
public class MonthStatistics implements UnProguard,Comparable<MonthStatistics> {

    /**
     * 是否为平均数
     */
    private boolean isaverage = false;
    /**
     * 标题
     */
    private String title;
    private int monthint;

    private float income;
    private float spend;
    private int count;

    public int getCount() {
        return count;
    }

    public float getIncome() {
        return income;
    }

    public int getMonthInt() {
        return monthint;
    }

    /**
     * The balance is income minus spending and can be negative, e.g. 100 in and 130 out gives -30.
     */
    public float getShengyu() {
        return income - spend;
    }

    public float getSpend() {
        return spend;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAverage() {
        return isaverage;
    }

    @Override
    public int compareTo(@NonNull MonthStatistics o) {
        // A larger monthint returns -1, so larger values come first in a sorted list.
        return monthint == o.monthint ? 0 : monthint > o.monthint ? -1 : 1;
    }
}

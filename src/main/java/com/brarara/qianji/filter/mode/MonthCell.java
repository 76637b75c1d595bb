/*
 * Holds one month or year entry: a display label, a month number and a kind flag that isMonth and
 * isYear compare against MONTH or YEAR. Only the month number can change after construction.
 */
package com.brarara.qianji.filter.mode;

import com.brarara.qianji.data.model.UnProguard;

public class MonthCell implements UnProguard {

    public static final int MONTH = 1;
    public static final int YEAR = 2;

    public static final int SPECIAL_MONTH_FULL_YEAR = -404;

    private CharSequence text;
    private int month;
    private int type;

    /**
     * The CharSequence parameter named month becomes the label, and mm becomes the numeric month.
     */
    public MonthCell(CharSequence month, int type, int mm) {
        this.text = month;
        this.type = type;
        this.month = mm;
    }

    public int getMonth() {
        return month;
    }

    public CharSequence getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public boolean isMonth() {
        return type == MONTH;
    }

    public boolean isYear() {
        return type == YEAR;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}

/*
 * Carries three totals, today's spend, this month's spend and this month's income, as a
 * Parcelable.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetInfo implements Parcelable {

    /**
     * Parameter and field names differ: spendToday fills todaySpend, spendMonth fills monthSpend,
     * incomeMonth fills monthIncome.
     */
    public WidgetInfo(double spendToday, double spendMonth, double incomeMonth) {
        this.todaySpend = spendToday;
        this.monthSpend = spendMonth;
        this.monthIncome = incomeMonth;
    }

    public double todaySpend;
    public double monthSpend;
    public double monthIncome;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three doubles are written and read in the same order; reordering one side would swap
        // the totals.
        dest.writeDouble(this.todaySpend);
        dest.writeDouble(this.monthSpend);
        dest.writeDouble(this.monthIncome);
    }

    protected WidgetInfo(Parcel in) {
        this.todaySpend = in.readDouble();
        this.monthSpend = in.readDouble();
        this.monthIncome = in.readDouble();
    }

    public static final Creator<WidgetInfo> CREATOR = new Creator<WidgetInfo>() {
        @Override
        public WidgetInfo createFromParcel(Parcel source) {
            return new WidgetInfo(source);
        }

        @Override
        public WidgetInfo[] newArray(int size) {
            return new WidgetInfo[size];
        }
    };
}

package com.brarara.qianji.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * Credit account settings. stateDate and payDate default to -1 and limit to 0 until set.
 */
public class CreditInfo implements Parcelable {
    @SerializedName("statedate")
    private int stateDate = -1;
    @SerializedName("paydate")
    private int payDate = -1;
    @SerializedName("limit")
    private double limit = 0f;
    @SerializedName("statein")
    private int stateIn = 0;

    public CreditInfo() {
    }

    public int getStatedate() {
        return stateDate;
    }

    public void setStatedate(int statedate) {
        this.stateDate = statedate;
    }

    public int getPaydate() {
        return payDate;
    }

    public void setPaydate(int paydate) {
        this.payDate = paydate;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    /**
     * stateIn is stored as an int flag; only exactly 1 counts as true, so any other value read
     * from JSON reads as false.
     */
    public boolean isStateIncount() {
        return stateIn == 1;
    }

    public void setStateincount(boolean value) {
        this.stateIn = value ? 1 : 0;
    }

    /**
     * The day a purchase made on {@code from} has to be paid back: the pay day after the first
     * statement day from then on (the statement day itself only when it counts into its own bill).
     * Days past a month's end fall on its last day. Null without statement or pay day.
     */
    public static Calendar getNextPayDate(CreditInfo info, Calendar from) {
        if (info == null || info.stateDate <= 0 || info.payDate <= 0) {
            return null;
        }
        Calendar state = dayOfMonth(from, 0, info.stateDate);
        if (state.before(dayOfMonth(from, 0, from.get(Calendar.DAY_OF_MONTH)))
                || (!info.isStateIncount() && state.get(Calendar.DAY_OF_MONTH) == from.get(Calendar.DAY_OF_MONTH))) {
            state = dayOfMonth(from, 1, info.stateDate);
        }
        // A pay day not after the statement day falls in the next month.
        return dayOfMonth(state, info.payDate > info.stateDate ? 0 : 1, info.payDate);
    }

    public static Calendar getNextPayDate(CreditInfo info) {
        return getNextPayDate(info, Calendar.getInstance());
    }

    /**
     * Interest-free days of a purchase made on {@code from}, -1 without statement or pay day.
     */
    public static int getGraceDays(CreditInfo info, Calendar from) {
        Calendar pay = getNextPayDate(info, from);
        if (pay == null) {
            return -1;
        }
        Calendar start = dayOfMonth(from, 0, from.get(Calendar.DAY_OF_MONTH));
        return (int) Math.round((pay.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Midnight of the given day in the month {@code addMonths} after base's, clamped to its length.
     */
    private static Calendar dayOfMonth(Calendar base, int addMonths, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(base.get(Calendar.YEAR), base.get(Calendar.MONTH), 1);
        c.add(Calendar.MONTH, addMonths);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order stateDate, payDate, limit, stateIn must match the Parcel constructor.
        dest.writeInt(stateDate);
        dest.writeInt(payDate);
        dest.writeDouble(limit);
        dest.writeInt(stateIn);
    }

    protected CreditInfo(Parcel in) {
        stateDate = in.readInt();
        payDate = in.readInt();
        limit = in.readDouble();
        stateIn = in.readInt();
    }

    public static final Creator<CreditInfo> CREATOR = new Creator<CreditInfo>() {
        @Override
        public CreditInfo createFromParcel(Parcel in) {
            return new CreditInfo(in);
        }

        @Override
        public CreditInfo[] newArray(int size) {
            return new CreditInfo[size];
        }
    };
}

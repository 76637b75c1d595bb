package com.brarara.qianji.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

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

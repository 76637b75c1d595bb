/*
 * Holds a loan's start and end dates as strings, its total amount and the amount paid so far.
 * These come from the JSON keys startdate, enddate, money and totalpay and are carried between
 * Android components as a Parcel. The deprecated remark and accountId stay in both the JSON
 * mapping and the Parcel layout.
 */
package com.brarara.qianji.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoanInfo implements Parcelable {
    @SerializedName("startdate")
    private String startDate;
    @SerializedName("enddate")
    private String endDate;
    @SerializedName("remark")
    @Deprecated
    private String remark;
    /**
     * The JSON key money maps to totalMoney; both amounts start at 0 before any value is read.
     */
    @SerializedName("money")
    private double totalMoney = 0;
    @SerializedName("totalpay")
    private double totalPay = 0;
    @SerializedName("accountId")
    @Deprecated
    private long accountId;

    public LoanInfo() {
    }

    /**
     * accountId has no setter, so only JSON or a Parcel can fill it.
     */
    @Deprecated
    public long getAccountId() {
        return accountId;
    }

    @Deprecated
    public String getRemark() {
        return remark;
    }

    public String getEnddate() {
        return endDate;
    }

    public void setEnddate(String enddate) {
        this.endDate = enddate;
    }

    public String getStartdate() {
        return startDate;
    }

    public void setStartdate(String startdate) {
        this.startDate = startdate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getTotalpay() {
        return totalPay;
    }

    public void setTotalpay(double totalpay) {
        this.totalPay = totalpay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // accountId is written first even though it is deprecated; the Parcel constructor reads in
        // exactly this order, so fields must be added or removed on both sides together.
        dest.writeLong(accountId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(remark);
        dest.writeDouble(totalMoney);
        dest.writeDouble(totalPay);
    }

    protected LoanInfo(Parcel in) {
        accountId = in.readLong();
        startDate = in.readString();
        endDate = in.readString();
        remark = in.readString();
        totalMoney = in.readDouble();
        totalPay = in.readDouble();
    }

    public static final Creator<LoanInfo> CREATOR = new Creator<LoanInfo>() {
        @Override
        public LoanInfo createFromParcel(Parcel in) {
            return new LoanInfo(in);
        }

        @Override
        public LoanInfo[] newArray(int size) {
            return new LoanInfo[size];
        }
    };
}

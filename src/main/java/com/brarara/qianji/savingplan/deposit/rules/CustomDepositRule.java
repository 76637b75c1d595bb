/*
 * Describes a plan with only a target total and a start and end time, without a deposit schedule.
 * It produces no planned transactions and a per-deposit amount of 0, and it reports the stored
 * total as the plan total. It travels as JSON under the serialized names and as a parcel of mode,
 * total, start and end, in that order.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.savingplan.data.SavingTransaction;

import java.util.ArrayList;
import java.util.List;

import depositmode.DepositMode;

public class CustomDepositRule extends DepositRule {

    //总额度
    @SerializedName("total")
    private double total;
    //开始时间
    @SerializedName("start")
    private long startInSec;
    //结束时间
    @SerializedName("end")
    private long endInSec;

    /**
     * mode is not set here; only the Parcel constructor reads it.
     */
    public CustomDepositRule(double total, long start, long end) {
        this.total = total;
        this.startInSec = start;
        this.endInSec = end;
    }

    public CustomDepositRule(Parcel in) {
        this.mode = DepositMode.fromString(in.readString());
        this.total = in.readDouble();
        this.startInSec = in.readLong();
        this.endInSec = in.readLong();
    }

    public static final Creator<CustomDepositRule> CREATOR = new Creator<CustomDepositRule>() {
        @Override
        public CustomDepositRule createFromParcel(Parcel in) {
            return new CustomDepositRule(in);
        }

        @Override
        public CustomDepositRule[] newArray(int size) {
            return new CustomDepositRule[size];
        }
    };

    /**
     * Always an empty list, so callers get no planned deposits for this rule.
     */
    @Override
    public List<SavingTransaction> calculateAllTransactions() {
        return new ArrayList<>();
    }

    @Override
    public double calculateAmount(int dayIndex) {
        return 0;
    }

    @Override
    public Double calculateTotalAmount() {
        // Returns the stored total as is, the same value that getTotalAmount gives unboxed.
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getEndInSec() {
        return endInSec;
    }

    @Override
    public long getStartInSec() {
        return startInSec;
    }

    public double getTotalAmount() {
        return total;
    }

    /**
     * The Long argument is unboxed when it is assigned to the long field, so it must not be null.
     */
    public void setEndInSec(Long endInSec) {
        this.endInSec = endInSec;
    }

    public void setStartInSec(long startInSec) {
        this.startInSec = startInSec;
    }

    public void setTotalAmount(double total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mode must be non-null, since toString is called on it.
        dest.writeString(this.mode.toString());
        dest.writeDouble(this.total);
        dest.writeLong(this.startInSec);
        dest.writeLong(this.endInSec);
    }
}

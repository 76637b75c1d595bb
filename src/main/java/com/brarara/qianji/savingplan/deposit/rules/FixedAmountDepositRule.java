/*
 * Schedules period deposits of the same amount, each one frequency step after the one before,
 * where frequency is one of the FREQ_ strings. advancePeriod is the single place that moves a
 * Calendar by one step, and both calculateAllTransactions and getEndInSec use it, so the last
 * planned deposit and the end date agree. The total is amount × period.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.savingplan.data.SavingTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import depositmode.DepositMode;

/**
 * 每天/每周/每月/每季度/每年存固定金额
 * 时间：开始时间,频率:day/week/month/quarter/year
 */
public class FixedAmountDepositRule extends DepositRule {

    //频率
    public static final String FREQ_DAILY = "day";
    public static final String FREQ_WEEK = "week";
    public static final String FREQ_MONTH = "month";
    public static final String FREQ_QUARTER = "quarter";
    public static final String FREQ_YEAR = "year";

    @SerializedName("amount")
    public double amount;
    //开始时间
    @SerializedName("start")
    public long startInSec;
    //存款次数
    @SerializedName("period")
    public int period;
    //日/周/月/季度/年
    @SerializedName("frequency")
    public String frequency;

    /**
     * mode is left unset here.
     */
    public FixedAmountDepositRule(double amount, long start, int period, String frequency) {
        this.amount = amount;
        this.startInSec = start;
        this.period = period;
        this.frequency = frequency;
    }

    public FixedAmountDepositRule(Parcel in) {
        this.mode = DepositMode.fromString(in.readString());
        this.amount = in.readDouble();
        this.startInSec = in.readLong();
        this.period = in.readInt();
        this.frequency = in.readString();
    }

    /**
     * Changes the given calendar in place. frequency must not be null, since a switch on a null
     * String throws NullPointerException; a value that matches none of the constants leaves the
     * calendar unchanged, which puts every deposit on the start date. A quarter is three months.
     */
    public final void advancePeriod(Calendar calendar) {
        switch (frequency) {
            case FREQ_WEEK:
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case FREQ_MONTH:
                // Month steps are clamped to the month's last day, and later steps start from the
                // clamped date: 31 Jan, then 28 Feb in a non-leap year, then 28 Mar.
                calendar.add(Calendar.MONTH, 1);
                break;
            case FREQ_QUARTER:
                calendar.add(Calendar.MONTH, 3);
                break;
            case FREQ_YEAR:
                calendar.add(Calendar.YEAR, 1);
                break;
            case FREQ_DAILY:
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                break;
        }
    }

    @Override
    public List<SavingTransaction> calculateAllTransactions() {
        List<SavingTransaction> transactions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Epoch seconds × 1000 for Calendar, in the default time zone.
        calendar.setTimeInMillis(startInSec * 1000);
        for (int i = 0; i < period; i++) {
            // The deposit is added before advancing, so the first one falls on the start time
            // itself.
            transactions.add(SavingTransaction.newScheduleTransaction(amount, calendar.getTimeInMillis() / 1000));
            advancePeriod(calendar);
        }
        return transactions;
    }

    @Override
    public double calculateAmount(int dayIndex) {
        return amount;
    }

    @Override
    public Double calculateTotalAmount() {
        // Example: 100 × 12 deposits = 1200; a period of 0 gives 0.
        return amount * period;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getEndInSec() {
        // Advances period - 1 times, giving the date of the last deposit; e.g. 12 monthly deposits
        // end 11 months after the start. A start or period that is not positive gives 0.
        if (startInSec > 0 && period > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startInSec * 1000);
            for (int i = 1; i < period; i++) {
                advancePeriod(calendar);
            }
            return calendar.getTimeInMillis() / 1000;
        } else {
            return 0;
        }
    }

    @Override
    public long getStartInSec() {
        return startInSec;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order (mode, amount, startInSec, period, frequency) must match the Parcel
        // constructor; mode must be non-null.
        dest.writeString(this.mode.toString());
        dest.writeDouble(this.amount);
        dest.writeLong(this.startInSec);
        dest.writeInt(this.period);
        dest.writeString(this.frequency);
    }

    public static final Creator<FixedAmountDepositRule> CREATOR = new Creator<FixedAmountDepositRule>() {
        @Override
        public FixedAmountDepositRule createFromParcel(Parcel in) {
            return new FixedAmountDepositRule(in);
        }

        @Override
        public FixedAmountDepositRule[] newArray(int size) {
            return new FixedAmountDepositRule[size];
        }
    };

}

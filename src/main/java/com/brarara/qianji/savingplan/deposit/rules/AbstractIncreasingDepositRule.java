/*
 * Schedules a fixed number of deposits a fixed number of days apart, where deposit i (counting
 * from 0) is initialAmount + i × increment. Subclasses set the spacing through getDaysPerPeriod
 * and may override calculateAmount. calculateAllTransactions and calculateTotalAmount both go
 * through calculateAmount, so an override changes the schedule and the total together. Dates are
 * kept in epoch seconds and turned into milliseconds for Calendar.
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
 * 递增定期存款
 */
public abstract class AbstractIncreasingDepositRule extends DepositRule {

    //初始存款
    @SerializedName("initialAmount")
    protected double initialAmount;
    //每次递增
    @SerializedName("increment")
    protected double increment;
    //开始时间
    @SerializedName("start")
    protected long startInSec;
    //存款次数
    @SerializedName("period")
    protected int period;

    /**
     * Does not set mode; only the Parcel constructor reads it.
     */
    public AbstractIncreasingDepositRule(double initialAmount, double increment, long startInSec, int period) {
        this.initialAmount = initialAmount;
        this.increment = increment;
        this.startInSec = startInSec;
        this.period = period;
    }

    public AbstractIncreasingDepositRule(Parcel in) {
        // The read order (mode, initialAmount, increment, startInSec, period) must match
        // writeToParcel.
        mode = DepositMode.fromString(in.readString());
        initialAmount = in.readDouble();
        increment = in.readDouble();
        startInSec = in.readLong();
        period = in.readInt();
    }

    /**
     * 每隔 n 天存一次
     */
    public abstract int getDaysPerPeriod();

    @Override
    public List<SavingTransaction> calculateAllTransactions() {
        List<SavingTransaction> transactions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Seconds × 1000 for Calendar, which works in the default time zone.
        calendar.setTimeInMillis(startInSec * 1000);
        for (int i = 0; i < period; i++) {
            transactions.add(SavingTransaction.newScheduleTransaction(calculateAmount(i), calendar.getTimeInMillis() / 1000));
            // Adding calendar days rolls across month and year ends, e.g. with 1 day per period a
            // start of 31 Jan is followed by 1 Feb.
            calendar.add(Calendar.DAY_OF_MONTH, getDaysPerPeriod());
        }
        return transactions;
    }

    @Override
    public double calculateAmount(int dayIndex) {
        // Example: initialAmount 10 and increment 5 give 10 for index 0 and 10 + 3 × 5 = 25 for
        // index 3.
        return initialAmount + dayIndex * increment;
    }

    @Override
    public Double calculateTotalAmount() {
        // Sums each deposit instead of using a closed formula, so subclass overrides of
        // calculateAmount are respected; e.g. initialAmount 1 and increment 1 over 365 deposits
        // sum 1..365 = 66795. A period of 0 gives 0.
        double total = 0;
        for (int i = 0; i < period; i++) {
            total += calculateAmount(i);
        }
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getEndInSec() {
        // Gives the date of the last deposit, (period - 1) × days after the start; e.g. 365 daily
        // deposits end 364 days after the start. A start or period that is not positive gives 0.
        if (startInSec > 0 && period > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startInSec * 1000);
            calendar.add(Calendar.DAY_OF_MONTH, (period - 1) * getDaysPerPeriod());
            return calendar.getTimeInMillis() / 1000;
        } else {
            return 0;
        }
    }

    public double getIncrement() {
        return increment;
    }

    public double getInitialAmount() {
        return initialAmount;
    }

    @Override
    public long getStartInSec() {
        return startInSec;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public void setInitialAmount(double initialAmount) {
        this.initialAmount = initialAmount;
    }

    public void setStartInSec(long startInSec) {
        this.startInSec = startInSec;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mode must be non-null here, since toString is called on it.
        dest.writeString(mode.toString());
        dest.writeDouble(initialAmount);
        dest.writeDouble(increment);
        dest.writeLong(startInSec);
        dest.writeInt(period);
    }

}

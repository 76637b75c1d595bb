/*
 * A fixed-amount rule locked to 12 monthly deposits.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

public class Monthly12DepositRule extends FixedAmountDepositRule {

    /**
     * Example: an amount of 500 gives a total of 6000 and an end date 11 months after the start.
     */
    public Monthly12DepositRule(double amount, long start) {
        super(amount, start, 12, FREQ_MONTH);
    }

    /**
     * Uses the parent's parcel layout, so period and frequency come from the parcel instead of
     * being forced to 12 and month.
     */
    public Monthly12DepositRule(Parcel in) {
        super(in);
    }

    public static final Creator<Monthly12DepositRule> CREATOR = new Creator<Monthly12DepositRule>() {
        @Override
        public Monthly12DepositRule createFromParcel(Parcel in) {
            return new Monthly12DepositRule(in);
        }

        @Override
        public Monthly12DepositRule[] newArray(int size) {
            return new Monthly12DepositRule[size];
        }
    };
}

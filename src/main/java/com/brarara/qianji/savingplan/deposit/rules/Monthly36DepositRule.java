/*
 * A fixed-amount rule locked to 36 monthly deposits.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

public class Monthly36DepositRule extends FixedAmountDepositRule {

    /**
     * Example: an amount of 500 gives a total of 18000 and an end date 35 months after the start.
     */
    public Monthly36DepositRule(double amount, long start) {
        super(amount, start, 36, FREQ_MONTH);
    }

    /**
     * Uses the parent's parcel layout, so period and frequency come from the parcel instead of
     * being forced to 36 and month.
     */
    public Monthly36DepositRule(Parcel in) {
        super(in);
    }

    public static final Creator<Monthly36DepositRule> CREATOR = new Creator<Monthly36DepositRule>() {
        @Override
        public Monthly36DepositRule createFromParcel(Parcel in) {
            return new Monthly36DepositRule(in);
        }

        @Override
        public Monthly36DepositRule[] newArray(int size) {
            return new Monthly36DepositRule[size];
        }
    };
}

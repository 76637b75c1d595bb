/*
 * A variant of Weekly52DepositRule whose deposits shrink instead of grow; it changes only the
 * per-deposit amount.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

/**
 * 52周攒钱法（递减）
 * 第一次存 x1
 * 第二次存 x2 = x1 - increment
 * .....
 * 第N次存 xN = x1 - (n-1) * increment，最小为0
 */
public class ReverseWeekly52DepositRule extends Weekly52DepositRule {

    public ReverseWeekly52DepositRule(double initialAmount, double increment, long startInSec) {
        super(initialAmount, increment, startInSec);
    }

    /**
     * The parent reads the parcel; the shrinking formula is not stored and comes only from this
     * class.
     */
    public ReverseWeekly52DepositRule(Parcel in) {
        super(in);
    }

    @Override
    public double calculateAmount(int dayIndex) {
        // Clamped at 0: with initialAmount 52 and increment 1, index 0 gives 52, index 51 gives 1
        // and index 60 gives max(-8, 0) = 0, so no amount is negative.
        return Math.max(initialAmount - dayIndex * increment, 0);
    }

    public static final Creator<ReverseWeekly52DepositRule> CREATOR = new Creator<ReverseWeekly52DepositRule>() {
        @Override
        public ReverseWeekly52DepositRule createFromParcel(Parcel in) {
            return new ReverseWeekly52DepositRule(in);
        }

        @Override
        public ReverseWeekly52DepositRule[] newArray(int size) {
            return new ReverseWeekly52DepositRule[size];
        }
    };
}

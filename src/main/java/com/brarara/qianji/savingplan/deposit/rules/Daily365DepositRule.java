/*
 * An increasing rule with exactly 365 deposits, one calendar day apart.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

/**
 * 365天存钱法：
 * 第一次存 x1
 * 第二次存 x2 = x1 + increment
 * .....
 * 第N次存 xN = x1 + (n-1) * increment
 */
public class Daily365DepositRule extends AbstractIncreasingDepositRule {

    /**
     * Example: initialAmount 1 and increment 1 give deposits 1 to 365, a total of 66795 and an end
     * date 364 days after the start.
     */
    public Daily365DepositRule(double initialAmount, double increment, long startInSec) {
        super(initialAmount, increment, startInSec, 365);
    }

    /**
     * The parent reads the parcel fields; CREATOR below calls this constructor.
     */
    public Daily365DepositRule(Parcel in) {
        super(in);
    }

    @Override
    public int getDaysPerPeriod() {
        return 1;
    }

    public static final Creator<Daily365DepositRule> CREATOR = new Creator<Daily365DepositRule>() {
        @Override
        public Daily365DepositRule createFromParcel(Parcel in) {
            return new Daily365DepositRule(in);
        }

        @Override
        public Daily365DepositRule[] newArray(int size) {
            return new Daily365DepositRule[size];
        }
    };
}

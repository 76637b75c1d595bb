/*
 * Defines a deposit rule of 52 periods, each lasting seven days. The first deposit, the increment
 * and the receiving currency go to the increasing-rule base class together with the fixed period
 * count. The rule can also be rebuilt from a Parcel through CREATOR.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 五十二周存款：共52期，每期7天，每期存款金额递增
 */
public class Weekly52DepositRule extends AbstractIncreasingDepositRule {

    public Weekly52DepositRule(double firstDeposit, double increment, long receiveCurrency) {
        super(firstDeposit, increment, receiveCurrency, 52);
    }

    public Weekly52DepositRule(Parcel in) {
        super(in);
    }

    @Override
    public int getDaysPerPeriod() {
        // With 52 periods of 7 days each, a plan of this rule spans 364 days.
        return 7;
    }

    public static final Parcelable.Creator<Weekly52DepositRule> CREATOR = new Parcelable.Creator<Weekly52DepositRule>() {
        @Override
        public Weekly52DepositRule createFromParcel(Parcel in) {
            return new Weekly52DepositRule(in);
        }

        @Override
        public Weekly52DepositRule[] newArray(int size) {
            return new Weekly52DepositRule[size];
        }
    };
}

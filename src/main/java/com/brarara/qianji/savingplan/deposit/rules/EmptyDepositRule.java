/*
 * A rule with no schedule and no settings: it gives no planned transactions, an amount of 0, start
 * and end times of 0, and a total of 1.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

import com.brarara.qianji.savingplan.data.SavingTransaction;

import java.util.ArrayList;
import java.util.List;

public class EmptyDepositRule extends DepositRule {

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
        return 1d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getEndInSec() {
        return 0;
    }

    @Override
    public long getStartInSec() {
        return 0;
    }

    /**
     * Writes nothing, and the Parcel constructor reads nothing, so mode is not carried and is null
     * on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public EmptyDepositRule(Parcel in) {
    }

    /**
     * mode stays null unless it is assigned after construction.
     */
    public EmptyDepositRule() {
    }

    public static final Creator<EmptyDepositRule> CREATOR = new Creator<EmptyDepositRule>() {
        @Override
        public EmptyDepositRule createFromParcel(Parcel in) {
            return new EmptyDepositRule(in);
        }

        @Override
        public EmptyDepositRule[] newArray(int size) {
            return new EmptyDepositRule[size];
        }
    };
}

/*
 * Common base for deposit rules: each rule turns its settings into planned SavingTransaction
 * entries, a per-deposit amount, a total and a start and end time in epoch seconds, and is
 * Parcelable so that it can be passed between Android components.
 */
package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.brarara.qianji.savingplan.data.SavingsModeTypeAdapter;

import java.util.List;

import depositmode.DepositMode;

public abstract class DepositRule implements Parcelable {

    /**
     * Serialized under "mode" as a string through SavingsModeTypeAdapter; the subclasses shown
     * also write it first in their parcels, except EmptyDepositRule.
     */
    @SerializedName("mode")
    @JsonAdapter(SavingsModeTypeAdapter.class)
    public DepositMode mode;

    /**
     * 根据规则生成所有的交易记录（计划中的）
     *
     * @return List
     */
    public abstract List<SavingTransaction> calculateAllTransactions();

    /**
     * 根据索引，计算对应期限需要存的金额
     *
     * @param periodIndex 第几次存款
     * @return double
     */
    public abstract double calculateAmount(int periodIndex);

    /**
     * 计算总额度
     *
     * @return double
     */
    public abstract Double calculateTotalAmount();

    /**
     * 开始时间
     *
     * @return long
     */
    public abstract long getStartInSec();

    /**
     * 结束时间
     *
     * @return long
     */
    public abstract long getEndInSec();

}

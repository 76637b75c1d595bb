/*
 * Callbacks the bill adapters fire on taps on bill rows, day groups, the budget row and the
 * BaoXiao summary, and on long presses; only onBillClicked and onBillDayClicked have no default.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;

import com.brarara.qianji.bill.group.BillGroup;
import com.brarara.qianji.data.model.Bill;

public interface BillAdapterListener<T extends BillGroup> {
    default void onBaoXiaoClicked(View view, double totalBaoxiao) {
    }

    void onBillClicked(View view, Bill bill, int position);

    void onBillDayClicked(View view, T group, int position);

    default void onBudgetClick(View view, int position) {
    }

    /**
     * A long press on a bill; true when the listener took it.
     */
    default boolean onBillLongClicked(View view, Bill bill, int position) {
        return false;
    }
}

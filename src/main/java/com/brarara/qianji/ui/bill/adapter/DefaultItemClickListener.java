/*
 * Default click handling for bill lists: a reimbursement click opens the reimbursement screen, a
 * day-group click opens bill entry for that day, and bill and budget clicks do nothing. The class
 * is not final, so a subclass can override any of these.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;

import com.brarara.qianji.AppHelper;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill.group.BillGroup;
import com.brarara.qianji.bill.group.DayBillGroup;
import com.brarara.qianji.data.model.Bill;

public class DefaultItemClickListener<T extends BillGroup> implements BillAdapterListener<T> {

    /**
     * The sumMoney argument is not passed on; the screen is always opened with 0.
     */
    @Override
    public void onBaoXiaoClicked(View sender, double sumMoney) {
        AppHelper.gotoBaoXiao(sender.getContext(), 0);
    }

    @Override
    public void onBillDayClicked(View sender, T group, int position) {
        // Only day groups carry a start of day, so for any other group type the click does
        // nothing.
        if (group instanceof DayBillGroup) {
            AddBillActivity.startWithDate(sender.getContext(), ((DayBillGroup) group).getStartOfDayInSec());
        }
    }

    @Override
    public void onBillClicked(View sender, Bill bill, int position) {

    }

    @Override
    public void onBudgetClick(View sender, int position) {

    }

}

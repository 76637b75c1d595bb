/*
 * Shows a month group's title, and its reimbursement total as the "total" label directly followed
 * by the formatted amount, with no separator.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.group.MonthGroup;

public class BaoXiaoItemViewHolder extends BaseBillViewHolder<MonthGroup> {

    private TextView titleView;
    private TextView baoXiaoView;

    public BaoXiaoItemViewHolder(View itemView) {
        super(itemView);
        this.titleView= (TextView) itemView.findViewById(R.id.item_group_title);
        this.baoXiaoView= (TextView) itemView.findViewById(R.id.item_group_total);
    }

    @Override
    public void bind(MonthGroup group) {
        this.titleView.setText(group.getTitle());
        // The text is set directly rather than through showMoney, which the income and spending
        // rows use.
        this.baoXiaoView.setText(FunctionUtils.getString(R.string.total) + ViewAnimUtils.getMoneyStr(group.totalBaoxiao));
    }

}

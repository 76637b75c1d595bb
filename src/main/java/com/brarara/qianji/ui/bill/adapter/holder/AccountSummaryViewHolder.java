/*
 * Binds a month group as a summary row. It sets the title, shows the income and spending totals
 * through ViewAnimUtils with their labels, and sets a row click that opens a popup of that same
 * group's details, anchored at the clicked view.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.GroupInfoPopup;
import com.brarara.qianji.bill.group.MonthGroup;

public class AccountSummaryViewHolder extends BaseBillViewHolder<MonthGroup> {

    private TextView titleView;
    private TextView totalOutView;
    private TextView totalInView;

    public AccountSummaryViewHolder(View itemView) {
        super(itemView);
        this.titleView= (TextView) itemView.findViewById(R.id.item_group_title);
        this.totalOutView= (TextView) itemView.findViewById(R.id.item_bill_total_out);
        this.totalInView= (TextView) itemView.findViewById(R.id.item_bill_total_in);
    }

    @Override
    public void bind(final MonthGroup group) {
        this.titleView.setText(group.getTitle());
        ViewAnimUtils.showMoney(this.totalInView, group.totalIn, FunctionUtils.getString(R.string.total_income));
        ViewAnimUtils.showMoney(this.totalOutView, group.totalOut, FunctionUtils.getString(R.string.total_spend));

        // The listener is replaced on every bind so that a recycled row opens the popup for the
        // group it now shows, not the earlier one. The group parameter is final so the anonymous
        // class can capture it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GroupInfoPopup(v.getContext(), group, group.getTitle()).show(v);
            }
        });
    }

}

/*
 * Follows the same pattern as the month summary row, but for a date-range group. It also fills a
 * description line and puts a colon after each total label, so the income line reads "<total
 * income text>:" before the amount. A row click opens the group's detail popup at the clicked
 * view.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.GroupInfoPopup;
import com.brarara.qianji.bill.group.DateRangeGroup;

public class AssetSummaryViewHolder extends BaseBillViewHolder<DateRangeGroup> {

    private TextView titleView;
    private TextView descView;
    private TextView totalOutView;
    private TextView totalInView;

    public AssetSummaryViewHolder(View itemView) {
        super(itemView);
        this.titleView= (TextView) itemView.findViewById(R.id.item_group_title);
        this.descView= (TextView) itemView.findViewById(R.id.item_group_desc);
        this.totalOutView= (TextView) itemView.findViewById(R.id.item_bill_total_out);
        this.totalInView= (TextView) itemView.findViewById(R.id.item_bill_total_in);
    }

    @Override
    public void bind(final DateRangeGroup dateGroup) {
        this.titleView.setText(dateGroup.getTitle());
        this.descView.setText(dateGroup.getDescTitle());
        ViewAnimUtils.showMoney(this.totalInView, dateGroup.totalIn, FunctionUtils.getString(R.string.total_income) + ":");
        ViewAnimUtils.showMoney(this.totalOutView, dateGroup.totalOut, FunctionUtils.getString(R.string.total_spend) + ":");

        // The listener is set again on each bind so that a recycled row's popup always shows the
        // date-range group it currently holds.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GroupInfoPopup(v.getContext(), dateGroup, dateGroup.getTitle()).show(v);
            }
        });
    }

}

/*
 * Shows a day group's title and its preformatted total string, both taken from the group without
 * further formatting. As a BaseBillViewHolder subtype, it is bound through the same bind(group)
 * call as the other group rows.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.group.DayBillGroup;

public class TotalStatViewHolder extends BaseBillViewHolder<DayBillGroup> {

    private TextView titleView;
    private TextView totalView;

    public TotalStatViewHolder(View itemView) {
        super(itemView);
        this.titleView= (TextView) itemView.findViewById(R.id.item_group_title);
        this.totalView= (TextView) itemView.findViewById(R.id.item_group_total);
    }

    @Override
    public void bind(DayBillGroup dayBillGroup) {
        this.titleView.setText(dayBillGroup.getTitle());
        this.totalView.setText(dayBillGroup.getTotalStr());
    }

}

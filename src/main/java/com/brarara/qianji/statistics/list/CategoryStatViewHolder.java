/*
 * List row for one category statistic; all binding is passed to a CategoryStatItemHelper that the
 * constructor builds over this holder's views.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;

import com.brarara.qianji.statistics.bill.bean.CategoryStat;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryStatViewHolder extends BaseStatViewHolder {
    private final CategoryStatItemHelper itemHelper;

    public CategoryStatViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        this.itemHelper = new CategoryStatItemHelper(this);
    }

    public final void bind(int index, boolean highlight, boolean grey, CategoryStat data, double maxValue, StatisticsAdapter.OnStatisticsItemListener listener) {
        // A null entry leaves the row showing whatever it held before.
        if (data == null) {
            return;
        }
        itemHelper.bind(index, highlight, grey, data, maxValue, listener);
    }


}

/*
 * Lists a parent category's sub-category statistics. When the parent has a non-zero self value,
 * the list starts with an extra row for the parent itself. Every row is bound greyed, with the
 * parent's total value as the maximum, so each bar shows a share of the parent.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;

import java.util.List;

import app.ui.dialog.ViewAnimUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryStatAdapter extends RecyclerView.Adapter<CategoryStatViewHolder> {
    private final CategoryStat parentStat;
    private final List<CategoryStat> subStats;
    private final int indexOffset;
    private final int headerCount;
    private final StatisticsAdapter.OnStatisticsItemListener listener;

    public CategoryStatAdapter(CategoryStat parentCateStat, int indexOffset, List<? extends CategoryStat> dataList, StatisticsAdapter.OnStatisticsItemListener listener) {
        Intrinsics.checkNotNullParameter(parentCateStat, "parentCateStat");
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        parentStat = parentCateStat;
        this.indexOffset = indexOffset;
        // The incoming list is cast, not copied, and the adapter only reads it.
        this.subStats = (List<CategoryStat>) dataList;
        this.listener = listener;
        // headerCount is 1 only when the parent has money booked directly on itself; otherwise the
        // list holds only the sub categories.
        headerCount = (parentStat.getSelfvalue() == 0.0D) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return subStats.size() + headerCount;
    }

    @Override
    public void onBindViewHolder(CategoryStatViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // With a header row, position 0 is the parent and position p maps to subStats[p - 1]. For
        // example, position 3 shows subStats[2]. Without a header, positions map one to one.
        CategoryStat data = (headerCount == 1) ?
                ((position == 0) ? parentStat : subStats.get(position - headerCount)) : subStats.get(position);
        // The colour index is shifted by indexOffset, so row colours carry on from the offset
        // passed in.
        holder.bind(indexOffset + position, false, true, data,
                parentStat.getValue(), listener);
    }

    @Override
    public CategoryStatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_category_statictics);
        Intrinsics.checkNotNullExpressionValue(view, "ViewHelper.inflateForHol…item_category_statictics)");
        return new CategoryStatViewHolder(view);
    }
}

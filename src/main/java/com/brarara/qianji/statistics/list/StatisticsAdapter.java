/*
 * RecyclerView adapter for the bill statistics list that hands the choice of view type,
 * view-holder creation, binding and item count to a StatisticsAdapterDelegate. The delegate
 * receives this adapter so it can map adapter positions to list positions. It also uses the
 * adapter to refresh the whole list when the statistics or the income/spend choice change.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class StatisticsAdapter extends BaseListAdapter<BaseViewHolder> {
    private StatisticsAdapterDelegate delegate;
    /**
     * Click callbacks for day and category rows. The delegate forwards them from its view holders
     * to whichever listener was set last.
     */
    public interface OnStatisticsItemListener {
        void onDayClickListener(View view, long billDay, int categoryType);

        void onCategoryClickListener(View view, CategoryStat stat, int categoryType);
    }

    public StatisticsAdapter(BillStatistics statistics) {
        super(false);
        delegate = new StatisticsAdapterDelegate(this, statistics);
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        return delegate.createViewHolder(parent, viewType);
    }


    @Override
    public void onBindOtherViewHolder(@NonNull BaseViewHolder holder, int position) {
        delegate.bindViewHolder(holder, position);
    }

    @Override
    public int getOtherItemViewType(int position) {
        return delegate.getOtherItemViewType(position);
    }

    @Override
    public int getDataCount() {
        return delegate.getItemCount();
    }

    public final void setOnStatisticsItemListener(OnStatisticsItemListener onStatisticsItemListener) {
        delegate.setOnStatisticsItemListener(onStatisticsItemListener);
    }

    public final void setStatistics(BillStatistics statistics) {
        delegate.setStatistics(statistics);
    }


    /**
     * Returns the zero-based index into the category list now shown; the result only means
     * something for category rows.
     */
    public final int getCategoryStatIndex(int position) {
        return delegate.getCategoryStatIndex(position);
    }
}

/*
 * Draws the daily bar chart for a DailyStatList at the given position, then clears the list's
 * first-load-from-local flag. Only the first bind after a local load therefore passes true. The
 * flag lives on the list object itself, so any later bind of the same list sees false.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.statistics.bill.bean.DailyStatList;
import com.brarara.qianji.statistics.widget.MPFixBarChart;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class DailyBarChartViewHolder extends BaseViewHolder {

    private MPFixBarChart barChart;

    public DailyBarChartViewHolder(View itemView) {
        super(itemView);
        View view = this.fview(R.id.main_daily_stat_bar_chart);
        this.barChart = (MPFixBarChart) view;
    }

    public final void bind(DailyStatList dailyStat, int position) {
        new StatisticsChartHelper().showDailyBarChart(this.barChart, dailyStat.dayStatList, position, dailyStat.dailyStatType, dailyStat.isFirstLoadFromLocal);
        dailyStat.isFirstLoadFromLocal = false;
    }

}

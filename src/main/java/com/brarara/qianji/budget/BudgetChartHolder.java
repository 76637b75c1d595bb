/*
 * Shows two budget charts in one list row, a daily comparison line chart and a daily average bar
 * chart, and fills both from the same data. The constructor resolves the two chart views once, and
 * bind passes one budget and one day list to both helper singletons, which rebuild each chart.
 */
package com.brarara.qianji.budget;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.brarara.qianji.R;
import com.brarara.qianji.budget.marker.AverageChartHelper;
import com.brarara.qianji.budget.marker.CompareChartHelper;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

public final class BudgetChartHolder extends BaseViewHolder {

    private final LineChart compareChart;
    private final BarChart averageChart;

    public BudgetChartHolder(View view) {
        super(view);

        // The views found for these ids must be a LineChart and a BarChart, or the casts below
        // throw ClassCastException.
        View fview = fview(R.id.budget_chart_compare);
        this.compareChart = (LineChart) fview;
        View fview2 = fview(R.id.budget_chart_average);
        this.averageChart = (BarChart) fview2;
    }

    public final void bind(double budget, List<? extends DatetimeSpend> list) {
        CompareChartHelper.INSTANCE.showDailyCompareLineChart(this.compareChart, list, budget);
        AverageChartHelper.INSTANCE.showDailyAverageBudgetStat(this.averageChart, list, budget);
    }

    public final BarChart getAverageChart() {
        return this.averageChart;
    }

    public final LineChart getCompareChart() {
        return this.compareChart;
    }
}

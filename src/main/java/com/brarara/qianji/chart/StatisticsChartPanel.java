/*
 * Drives the statistics bar and line charts, the three-way type switch, the pie area and an
 * optional extra area from one BillStatistics. setStatistics must be called before showData,
 * because showData reads statistics.dayStatistics without a null check. When there is no day data,
 * showData hides everything. Otherwise it may force the select type, shows the views, and hands
 * drawing to StatisticsChartHelper in month or range mode according to the DateFilter. It then
 * syncs the switch tab and installs a listener that calls showData again for the tapped type.
 */
package com.brarara.qianji.chart;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.ui.view.Switch3Button;

public class StatisticsChartPanel {
    private BarChart barChart;
    private LineChart lineChart;

    private StatisticsChartHelper chartRenderer;

    private boolean monthMode;
    private Switch3Button switchButton;
    private View pieLayout;
    private View extraLayout;

    private BillStatistics statistics;

    public StatisticsChartPanel(BarChart barChart, LineChart lineChart, Switch3Button switchButton, View pieLayout, View extraLayout) {
        this.barChart = barChart;
        this.lineChart = lineChart;
        this.switchButton = switchButton;
        this.pieLayout = pieLayout;
        this.extraLayout = extraLayout;

        chartRenderer = new StatisticsChartHelper();
    }

    /**
     * Either chart may be null; a null chart is skipped rather than failing.
     */
    private void setChartsVisible(boolean visible) {
        if (barChart != null) {
            barChart.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (lineChart != null) {
            lineChart.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * switchButton and pieLayout are assumed non-null here, while extraLayout is optional.
     */
    public void hideAll() {
        setChartsVisible(false);
        switchButton.setVisibility(View.GONE);
        pieLayout.setVisibility(View.GONE);
        if (extraLayout != null) {
            extraLayout.setVisibility(View.GONE);
        }
    }

    public void setStatistics(BillStatistics statistics) {
        this.statistics = statistics;
    }

    public void showData(final DateFilter dateFilter, int selectType, boolean fromClick, boolean dailySpend) {
        if (statistics.dayStatistics == null) {
            hideAll();
            return;
        }

        // If only income categories exist, the switch is hidden and the type is forced to income
        // (1). For example, a caller asking for -1 (all) still gets the income chart. Only-spend
        // data is forced to 0 in the same way.
        if (statistics.onlyIncomeCates()) {
            switchButton.setVisibility(View.GONE);
            selectType = 1;
        } else if (statistics.onlySpendCates()) {
            switchButton.setVisibility(View.GONE);
            selectType = 0;
        } else {
            switchButton.setVisibility(View.VISIBLE);
        }
        setChartsVisible(true);
        pieLayout.setVisibility(View.VISIBLE);
        if (extraLayout != null) {
            extraLayout.setVisibility(View.VISIBLE);
        }

        this.monthMode = dateFilter.isMonthFilter();
        // Month filters draw by year and month. Any other filter draws its start-to-end range.
        if (monthMode) {
            chartRenderer.showMonthCharts(dateFilter.getYear(), dateFilter.getMonth(),
                    barChart, lineChart, statistics.dayStatistics, selectType, fromClick, dailySpend);
        } else {
            chartRenderer.showRangeCharts(dateFilter.getStart(), dateFilter.getEnd(),
                    barChart, lineChart, statistics.dayStatistics, selectType, fromClick, dailySpend);
        }

        // -1: all, 0: spend, 1: income
        switch (selectType) {
            // The "all" type maps to the switch's third tab, while spend and income keep their own
            // index. Any other type leaves the switch selection unchanged.
            case -1: {
                switchButton.setSelect(Switch3Button.THIRD);
            }
            break;
            case 0: {
                switchButton.setSelect(0);
            }
            break;
            case 1: {
                switchButton.setSelect(1);
            }
            break;
        }

        // The listener is replaced on every call, so taps use the dateFilter and dailySpend of the
        // latest showData call. Tab 0 means spend and tab 1 means income; any other tab value
        // re-renders as all (-1), with fromClick set to true.
        switchButton.setOnSwitchChangedListener(new Switch3Button.OnSwitchChangedListener() {
            @Override
            public void onChanged(int select) {
                switch (select) {
                    case 0:
                        showData(dateFilter, 0, true, dailySpend);
                        break;
                    case 1:
                        showData(dateFilter, 1, true, dailySpend);
                        break;
                    default:
                        showData(dateFilter, -1, true, dailySpend);
                        break;
                }
            }
        });
    }

}

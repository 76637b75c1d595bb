/*
 * Shows the member statistics block, hiding it when there are no statistics or they report that
 * member stats should not be shown. Otherwise it sets up the spend/income switch and draws the
 * member pie chart for the chosen type through StatisticsChartHelper. setStatistics must be called
 * before showData, or the block stays hidden. The switch's listener calls showData again with the
 * newly selected type, so each toggle redraws the chart.
 */
package com.brarara.qianji.statistics.member;

import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.MemberStat;
import com.brarara.qianji.ui.view.SwitchButton;

import kotlin.jvm.internal.Intrinsics;

public final class PieChartHelper {

    private BillStatistics statistics;

    private final View rootView;
    private final PieChart chart;
    private final SwitchButton switchButton;

    public PieChartHelper(View rootView, PieChart chart, SwitchButton switchBtn) {
        super();

        // Kotlin null checks, so passing null for any of the three arguments fails at once.
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        Intrinsics.checkParameterIsNotNull(chart, "chart");
        Intrinsics.checkParameterIsNotNull(switchBtn, "switchBtn");

        this.rootView = rootView;
        this.chart = chart;
        this.switchButton = switchBtn;
    }

    public final void setStatistics(BillStatistics statistics) {
        Intrinsics.checkParameterIsNotNull(statistics, "statistics");
        this.statistics = statistics;
    }

    public final void showData(final int type) {
        BillStatistics billStatistics = this.statistics;
        if (billStatistics == null || !billStatistics.showMemberStat()) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);

        boolean hasSpend = false, hasIncome = false;
        // Stops scanning once both a positive spend and a positive income have been seen; zero or
        // negative amounts do not count.
        for (MemberStat stat : billStatistics.memberStats) {
            if (hasSpend && hasIncome) {
                break;
            }
            Intrinsics.checkExpressionValueIsNotNull(stat, "stat");
            if (stat.getSpend() > 0f) {
                hasSpend = true;
            }
            if (stat.getIncome() > 0f) {
                hasIncome = true;
            }
        }

        // The switch is shown only when some member has spend and some member, not necessarily the
        // same one, has income.
        if ((hasSpend == true) && (hasIncome == true)) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.GONE);
        }

        // Type 0 selects the first switch position and type 1 the second. Any other type leaves
        // the switch as it was but is still passed to the chart.
        if (type != 0) {
            if (type == 1) {
                switchButton.setSelect(1);
            }
        } else {
            switchButton.setSelect(0);
        }

        // A fresh listener is set on every call, including the calls the listener itself triggers.
        switchButton.setOnSwitchChangedListener(new SwitchButton.OnSwitchChangedListener() {
            @Override
            public void onChanged(int n) {
                if (n != 0) {
                    if (n == 1) {
                        showData(1);
                    }
                } else {
                    showData(0);
                }
            }
        });

        StatisticsChartHelper chartHelper = new StatisticsChartHelper();
        PieChart chart = this.chart;
        BillStatistics statistics = this.statistics;
        if (statistics == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        chartHelper.showMemberPieChart(chart, statistics, type);
    }
}

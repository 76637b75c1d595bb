/*
 * Header row of the statistics list. getItemView inflates the header layout, stores its chart
 * views and helpers in the fragment's package-private fields and wires the full-screen button.
 * onBindItemView retitles and rebuilds the summary grid and all charts from the fragment's current
 * statistics. The expanded flag starts true, is flipped by StatHeaderListener and is read when the
 * next SummaryAdapter is built; StatSpanSizeLookup reads the inner recyclerView.
 */
package com.brarara.qianji.statistics.bill.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.brarara.qianji.R;
import com.brarara.qianji.chart.StatisticsChartPanel;
import com.brarara.qianji.statistics.member.PieChartHelper;
import com.brarara.qianji.statistics.bill.ui.summary.SummaryAdapter;
import com.brarara.qianji.statistics.fullscreen.StatFullScreenPreviewAct;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;

class StatHeaderHolder implements HeaderView {
    final BillStatisticsFragment fragment;
    RecyclerView recyclerView;
    boolean expanded;

    StatHeaderHolder(BillStatisticsFragment fragment) {
        this.fragment = fragment;
        this.expanded = true;
    }

    @Override
    public View getItemView(ViewGroup parent, int viewType) {
        // Must run before any bind, because refreshAdapter and the fragment's updateCharts use the
        // fields filled here.
        fragment.headerView = ViewAnimUtils.inflateForHolder(parent, R.layout.statistics_header);
        recyclerView = fragment.headerView.findViewById(R.id.category_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new StatSpanSizeLookup(StatHeaderHolder.this));
        recyclerView.setLayoutManager(gridLayoutManager);

        LineChart barChart = fragment.headerView.findViewById(R.id.chart_bar);
        fragment.lineChart = fragment.headerView.findViewById(R.id.chart_line);
        fragment.monthText = fragment.headerView.findViewById(R.id.month_text);
        fragment.chartSwitch = fragment.headerView.findViewById(R.id.chart_switch);
        fragment.fullScreenView = fragment.headerView.findViewById(R.id.fullscreen_button);
        fragment.barChartHelper = new StatisticsChartPanel(null, barChart, fragment.headerView.findViewById(R.id.scale4_switch), fragment.headerView.findViewById(R.id.empty_bar_chart_text), fragment.fullScreenView);

        fragment.pieChartHelper = new PieChartHelper(fragment.headerView.findViewById(R.id.chart_pier_root),
                fragment.headerView.findViewById(R.id.chart_pier_pie),
                fragment.headerView.findViewById(R.id.chart_pier_switch));
        // The lambda reads statistics and the date filter at tap time, so it opens whatever was
        // loaded last.
        fragment.fullScreenView.setOnClickListener(
                v -> StatFullScreenPreviewAct.start(fragment.getContext(), fragment.statistics,  fragment.getDateFilter()));
        return fragment.headerView;
    }

    @Override
    public void onBindItemView(View itemView) {
        fragment.updateTitle();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // A bind before the header is inflated does nothing.
        if (fragment.headerView == null) return;
        // Each bind builds a new SummaryAdapter, which picks up the current expanded value. The
        // bar panel gets its statistics before updateCharts runs, because the month branch draws
        // that panel.
        recyclerView.setAdapter(new SummaryAdapter(fragment.statistics, expanded, new StatHeaderListener(this)));
        fragment.barChartHelper.setStatistics(fragment.statistics);
        fragment.updateCharts(false);
        fragment.pieChartHelper.setStatistics(fragment.statistics);
        fragment.pieChartHelper.showData(0);
    }
}

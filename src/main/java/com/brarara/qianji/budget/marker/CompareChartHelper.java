/*
 * Draws the total spend per day as a line, together with a second line for the remaining budget.
 * fillCompareChart chooses a layout by whether the first and last items share a month. Across
 * months it draws only the spend line, by list position. Within a month it carries the last total
 * into days without data and adds a line for budget minus that total. Both lines share one label
 * map, read through CompareLabelFormatter. The left axis drops below zero when the remaining
 * budget is negative, and showDailyCompareLineChart only forwards to this method.
 */
package com.brarara.qianji.budget.marker;

import android.content.Context;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.chartmarker.BillMarkerView;
import com.brarara.qianji.stat.formatter.CbrScaler;
import com.brarara.qianji.stat.formatter.PositiveValueFormatter;
import com.brarara.qianji.stat.formatter.PrettyValueFormatter;
import com.brarara.qianji.chart.ChartUtils;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CompareChartHelper {
    public static final CompareChartHelper INSTANCE = new CompareChartHelper();

    private CompareChartHelper() {
    }

    private final void fillCompareChart(LineChart lineChart, List<? extends DatetimeSpend> list, double budget) {
        if (list == null || list.isEmpty()) {
            // A null or empty list clears the chart and returns before any styling.
            lineChart.clear();
            return;
        }
        DatetimeSpend firstDay = list.get(0);
        DatetimeSpend lastDay = list.get(list.size() - 1);
        boolean isSameMonth = DateUtils.isSameMonth(firstDay.getDatetimeInSec() * 1000, lastDay.getDatetimeInSec() * 1000);
        ArrayList<Entry> spendEntries = new ArrayList<>();
        ArrayList<Entry> remainEntries = new ArrayList<>();
        HashMap hashMap = new HashMap();
        int daysInMonth;
        // Across months, each item is one point at position 0, 1, 2, … with its unscaled total
        // spend. No remaining-budget entries are built, and daysInMonth stays 0, so the x axis
        // maximum is not fixed.
        if (!isSameMonth) {
            Iterator<? extends DatetimeSpend> it = list.iterator();
            int index = 0;
            while (it.hasNext()) {
                DatetimeSpend item = it.next();
                spendEntries.add(new Entry(index, (float) item.getTotalSpend(), item));
                Integer key = Integer.valueOf(index);
                String formatShortDate = DateUtils.formatShortDate(item.getDatetimeInSec() * 1000);
                hashMap.put(key, formatShortDate);
                index++;
            }
            daysInMonth = 0;
        } else {
            DatetimeSpend lastStat = list.get(list.size() - 1);
            // Year, month and day of month are read from the current time before the calendar is
            // moved to the last item.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(1);
            int currentMonth = calendar.get(2);
            int today = calendar.get(5);
            calendar.setTimeInMillis(lastStat.getDatetimeInSec() * 1000);
            // The last item's month counts as the current month only when both its year and its
            // month match today.
            boolean isCurrentMonth = calendar.get(1) == currentYear && calendar.get(2) == currentMonth;
            Calendar lastDayCal = Calendar.getInstance();
            lastDayCal.setTimeInMillis(lastStat.getDatetimeInSec() * 1000);
            int maxDay = calendar.get(5);
            // In the current month the line reaches the later of the last item's day and today;
            // for example, last data on day 10 and today the 14th give maxDay 14.
            if (isCurrentMonth) {
                maxDay = Math.max(maxDay, today);
            }
            daysInMonth = DateUtils.daysInMonth(lastStat.getDatetimeInSec() * 1000);
            double lastTotalSpend = 0.0d;
            // in the current month, days after today (and after the last data) are left out
            for (int day = 1; day <= daysInMonth; day++) {
                DatetimeSpend statDay = null;
                // A linear scan finds the first item on this day of month; later items on the same
                // day are ignored.
                Iterator<? extends DatetimeSpend> it = list.iterator();
                while (it.hasNext()) {
                    DatetimeSpend item = it.next();
                    calendar.clear();
                    calendar.setTimeInMillis(item.getDatetimeInSec() * 1000);
                    if (calendar.get(5) == day) {
                        statDay = item;
                        break;
                    }
                }
                // Outside the current month every missing day is filled in. Within it, missing
                // days after maxDay get no point, while days that have data are always plotted.
                if (statDay == null && (!isCurrentMonth || day <= maxDay)) {
                    // a day without data carries the previous total
                    calendar.set(5, day);
                    statDay = new DatetimeSpend(calendar.getTimeInMillis() / 1000);
                    // lastTotalSpend starts at 0, so missing days before the first data day are
                    // drawn at zero spend.
                    statDay.setTotalSpend(lastTotalSpend);
                    if (Logger.isEnabled()) {
                        Logger.print("TEST", "-----没有这一天 index=" + day + "  stat=" + statDay);
                    }
                }
                if (statDay != null) {
                    lastTotalSpend = statDay.getTotalSpend();
                    spendEntries.add(new Entry((float) day, CbrScaler.INSTANCE.scaleCbr((float) statDay.getTotalSpend()), statDay));
                    // The remaining budget goes negative once spending passes the budget; for
                    // example, a budget of 1000 and a total of 1200 give -200 before scaling.
                    remainEntries.add(new Entry((float) day, CbrScaler.INSTANCE.scaleCbr((float) (budget - statDay.getTotalSpend())), statDay));
                    Integer key = Integer.valueOf(day);
                    String formatShortDate = DateUtils.formatShortDate(statDay.getDatetimeInSec() * 1000);
                    hashMap.put(key, formatShortDate);
                }
            }
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // The remaining set is added before the spend set, and each set is added only if it has
        // entries, so the cross-month layout shows only the spend line.
        if (!remainEntries.isEmpty()) {
            LineDataSet remainSet = new LineDataSet(remainEntries, FunctionUtils.getString(R.string.budget_plan_remain));
            styleLineDataSet(ThemeColors.getIncomeColor(), remainSet);
            dataSets.add(remainSet);
        }
        if (!spendEntries.isEmpty()) {
            LineDataSet spendSet = new LineDataSet(spendEntries, FunctionUtils.getString(R.string.label_daily_expense));
            styleLineDataSet(ThemeColors.getSpendColor(), spendSet);
            dataSets.add(spendSet);
        }
        lineChart.setScaleEnabled(false);
        ComponentBase legend = lineChart.getLegend();
        legend.setEnabled(true);
        Legend legend2 = lineChart.getLegend();
        legend2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        Legend legend3 = lineChart.getLegend();
        legend3.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        Legend legend4 = lineChart.getLegend();
        legend4.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        ComponentBase legend5 = lineChart.getLegend();
        legend5.setTextColor(ThemeColors.getDescColor(lineChart.getContext()));
        lineChart.setDescription(null);
        lineChart.setNoDataText(FunctionUtils.getString(R.string.chart_no_data_tip));
        lineChart.setAutoScaleMinMaxEnabled(true);
        ChartUtils.resetScale(lineChart);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(3, true);
        // Within a month the x axis runs to the month's last day, even when the current month's
        // line stops at maxDay.
        if (isSameMonth && daysInMonth > 0) {
            xAxis.setAxisMaximum((float) daysInMonth);
        }
        xAxis.setValueFormatter(new CompareLabelFormatter(hashMap));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Context context = lineChart.getContext();
        styleAxis(context, xAxis, false, false);
        AxisBase axisLeft = lineChart.getAxisLeft();
        Context context2 = lineChart.getContext();
        styleAxis(context2, axisLeft, true, true);
        // The y axis starts at 0 unless a remaining value is lower; in that case it drops to the
        // lowest remaining value, so the overspent part stays visible.
        float axisMin = 0.0f;
        for (Entry entry : remainEntries) {
            axisMin = Math.min(axisMin, entry.getY());
        }
        axisLeft.setAxisMinimum(axisMin);
        axisLeft.setValueFormatter(new PrettyValueFormatter());
        ComponentBase axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);
        BillMarkerView billMarkerView = new BillMarkerView(lineChart.getContext(), new BudgetOverviewMarkerContent(budget));
        billMarkerView.setChartView(lineChart);
        lineChart.setDrawMarkers(true);
        lineChart.setMarker(billMarkerView);
        lineChart.setData(new LineData(dataSets));
        lineChart.animateXY(600, 600);
    }

    private final void styleAxis(Context context, AxisBase axis, boolean drawGridLines, boolean drawAxisLine) {
        if (axis == null) {
            return;
        }
        int descColor = ThemeColors.getDescColor(context);
        axis.setTextColor(descColor);
        axis.setGridColor(descColor);
        axis.setDrawGridLines(drawGridLines);
        axis.setDrawAxisLine(drawAxisLine);
        if (drawAxisLine) {
            axis.setAxisLineColor(descColor);
        }
    }

    private final void styleLineDataSet(int color, LineDataSet dataSet) {
        dataSet.setColor(color);
        // A set with more than 60 points draws no circles; smaller sets get small circles in the
        // line's color.
        if (dataSet.getEntryCount() > 60) {
            dataSet.setDrawCircles(false);
        } else {
            dataSet.setCircleColor(color);
            dataSet.setCircleHoleRadius(2.0f);
            dataSet.setCircleRadius(2.0f);
        }
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightLineWidth(1.0f);
        dataSet.setLineWidth(1.0f);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(color);
        dataSet.setValueFormatter(new PositiveValueFormatter());
    }

    public final void showDailyCompareLineChart(LineChart lineChart, List<? extends DatetimeSpend> list, double budget) {
        fillCompareChart(lineChart, list, budget);
    }
}

/*
 * Draws spending per day as bars against a dashed line for the daily budget average.
 * showDailyAverageBudgetStat turns the list into bar entries and a key-to-date label map, choosing
 * a layout by whether the first and last items share a month. It then styles the axes, adds the
 * average line through addAverageLimitLine and attaches a marker built from the same average. Each
 * call with a non-empty list replaces the renderer, limit line, marker and data, so a chart can be
 * rebound.
 */
package com.brarara.qianji.budget.marker;

import android.content.Context;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.chartmarker.BillMarkerView;
import com.brarara.qianji.stat.formatter.CbrScaler;
import com.brarara.qianji.stat.formatter.CbrValueFormatter;
import com.brarara.qianji.stat.formatter.PrettyValueFormatter;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;
import com.brarara.qianji.widget.chart.RoundedBarChartRenderer;
import app.ui.dialog.ViewAnimUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class AverageChartHelper {
    public static final AverageChartHelper INSTANCE = new AverageChartHelper();

    private AverageChartHelper() {
    }

    /**
     * Draws the average as a dashed line in the income color. Old limit lines are removed first so
     * that a rebound chart does not stack lines. The axis maximum is reset so that a cap from an
     * earlier call does not carry over.
     */
    private final void addAverageLimitLine(YAxis yAxis, float average, float maxSpend, String label) {
        int incomeColor = ThemeColors.getIncomeColor();
        LimitLine limitLine = new LimitLine(average, label);
        limitLine.setLineWidth(1.0f);
        limitLine.setLineColor(incomeColor);
        limitLine.setTextColor(incomeColor);
        limitLine.setTextSize(10.0f);
        limitLine.enableDashedLine(10.0f, 10.0f, 10.0f);
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(limitLine);
        yAxis.resetAxisMaximum();
        // keep the average line inside the chart when every bar is below it
        if (maxSpend < average) {
            // With a budget of 3000 over 30 days the average is 100. If the highest day is 80, the
            // axis top becomes 100 and the label is placed below the line.
            yAxis.setAxisMaximum(kotlin.ranges.RangesKt.coerceAtLeast(maxSpend, average));
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            return;
        }
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
    }

    /**
     * Applies the theme's description color to labels and grid lines and ignores a null axis; the
     * axis line color is set only when the axis line is drawn.
     */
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

    public final void showDailyAverageBudgetStat(BarChart barChart, List<? extends DatetimeSpend> list, double budget) {
        // A null or empty list clears the chart and returns before any styling, limit line or
        // marker is touched.
        if (list == null || list.isEmpty()) {
            barChart.clear();
            return;
        }
        DatetimeSpend firstDay = list.get(0);
        DatetimeSpend lastDay = list.get(list.size() - 1);
        // Seconds are multiplied into milliseconds for the date helpers. Only the first and last
        // items decide the layout; the items between them are not checked.
        boolean isSameMonth = DateUtils.isSameMonth(firstDay.getDatetimeInSec() * 1000, lastDay.getDatetimeInSec() * 1000);
        ArrayList<BarEntry> arrayList = new ArrayList<>();
        HashMap hashMap = new HashMap();
        double maxSpend = 0.0d;
        double average;
        // Across months, each item becomes one bar at position 0, 1, 2, … with its unscaled total
        // spend. The average stays 0, so the limit line sits at zero.
        if (!isSameMonth) {
            Iterator<? extends DatetimeSpend> it = list.iterator();
            int index = 0;
            while (it.hasNext()) {
                DatetimeSpend item = it.next();
                arrayList.add(new BarEntry(index, (float) item.getTotalSpend(), item));
                Integer key = Integer.valueOf(index);
                String formatShortDate = DateUtils.formatShortDate(item.getDatetimeInSec() * 1000);
                hashMap.put(key, formatShortDate);
                index++;
            }
            average = 0.0d;
        } else {
            DatetimeSpend lastStat = list.get(list.size() - 1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastStat.getDatetimeInSec() * 1000);
            Calendar lastDayCal = Calendar.getInstance();
            lastDayCal.setTimeInMillis(lastStat.getDatetimeInSec() * 1000);
            int daysInMonth = DateUtils.daysInMonth(lastStat.getDatetimeInSec() * 1000);
            // The whole budget is spread over the days in the last item's month, so 3100 over 31
            // days gives an average of 100.
            average = budget / daysInMonth;
            // one bar per day of the month, days without data get an empty stat
            for (int day = 1; day <= daysInMonth; day++) {
                DatetimeSpend statDay = null;
                // A linear scan finds the first item whose day of month matches; a later item on
                // the same day is ignored.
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
                if (statDay == null) {
                    // With no match the scan ran to the end, so the calendar still holds the last
                    // item's time. Only the day changes, which keeps the placeholder in that
                    // item's month.
                    calendar.set(5, day);
                    statDay = new DatetimeSpend(calendar.getTimeInMillis() / 1000);
                    if (Logger.isEnabled()) {
                        Logger.print("TEST", "-----Average 没有这一天 index=" + day + "  stat=" + statDay);
                    }
                }
                // These bars use the scaled daily spend at x = day, from 1 to daysInMonth.
                // maxSpend keeps the unscaled value for the comparison with the average.
                arrayList.add(new BarEntry(day, CbrScaler.INSTANCE.scaleCbr((float) statDay.getSpend()), statDay));
                Integer key = Integer.valueOf(day);
                String formatShortDate = DateUtils.formatShortDate(statDay.getDatetimeInSec() * 1000);
                hashMap.put(key, formatShortDate);
                maxSpend = kotlin.ranges.RangesKt.coerceAtLeast(maxSpend, statDay.getSpend());
            }
        }
        int spendColor = ThemeColors.getSpendColor();
        BarDataSet dataSet = new BarDataSet(arrayList, "每日支出");
        dataSet.setColor(spendColor);
        dataSet.setHighLightColor(spendColor);
        BarData barData = new BarData(dataSet);
        barData.setValueFormatter(new CbrValueFormatter());
        barData.setValueTextSize(10.0f);
        barData.setDrawValues(false);
        barData.setBarWidth(0.3f);
        barChart.setRenderer(new RoundedBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler(), true));
        barChart.setScaleEnabled(false);
        barChart.setDescription(null);
        ComponentBase legend = barChart.getLegend();
        legend.setEnabled(false);
        barChart.setNoDataText(FunctionUtils.getString(R.string.chart_no_data_tip));
        barChart.setAutoScaleMinMaxEnabled(true);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(3, true);
        // The formatter reads the same map keys that were used as x values for the entries above.
        xAxis.setValueFormatter(new AverageLabelFormatter(hashMap));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        Context context = barChart.getContext();
        styleAxis(context, xAxis, false, true);
        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setValueFormatter(new PrettyValueFormatter());
        axisLeft.setAxisMinimum(0.0f);
        Context context2 = barChart.getContext();
        styleAxis(context2, axisLeft, false, true);
        // The label puts the localized average text and the formatted number on two lines. In the
        // cross-month layout both values are 0, so the label sits above a line at zero.
        addAverageLimitLine(axisLeft, (float) average, (float) maxSpend, FunctionUtils.getString(R.string.budget_daily_average) + "\r\n" + ViewAnimUtils.formatNumber(average));
        ComponentBase axisRight = barChart.getAxisRight();
        axisRight.setEnabled(false);
        // The marker content is given the same average that the limit line shows.
        BillMarkerView billMarkerView = new BillMarkerView(barChart.getContext(), new BudgetExceedMarkerContent(average));
        billMarkerView.setChartView(barChart);
        barChart.setDrawMarkers(true);
        barChart.setMarker(billMarkerView);
        barChart.setData(barData);
        barChart.animateXY(600, 600);
    }
}

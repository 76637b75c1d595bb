/*
 * Builds MPAndroidChart bar charts of spend or income totals, either one bar per day of a month or
 * one bar per month of a year. Each method first fills every slot in the period, using an empty or
 * zero bar where the list has no match, and then applies the same setup. That setup hides the
 * legend, both y axes and zooming, puts the x axis at the bottom styled by styleAxis, and adds a
 * BillMarkerView for tapped bars. An empty or null list clears the chart instead. The month chart
 * labels its x axis through a MonthLabelFormatter fed by a map filled while the entries are built.
 */
package com.brarara.qianji.statistics.category;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.chartmarker.BillMarkerView;
import com.brarara.qianji.chartmarker.BillStatMarkerContent;
import com.brarara.qianji.stat.formatter.CbrScaler;
import com.brarara.qianji.stat.formatter.CbrValueFormatter;
import com.brarara.qianji.stat.formatter.MonthAxisFormatter;
import com.brarara.qianji.stat.formatter.NumberValueFormatter;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.statistics.bill.bean.MonthStat;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.ui.dialog.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CategoryBarChartHelper {

  /**
   * Only instance; the constructor is private, and every public method is static.
   */
  public static final CategoryBarChartHelper INSTANCE = new CategoryBarChartHelper();

  private CategoryBarChartHelper() {

  }

  /**
   * Uses the theme's description color for axis text and grid lines; the axis line color is set
   * only when the line is drawn, and a null axis is ignored.
   */
  private static void styleAxis(Context context, AxisBase axis, boolean drawGridLines, boolean drawAxisLine) {
    if (axis != null) {
      int descColor = ThemeColors.getDescColor(context);
      axis.setTextColor(descColor);
      axis.setGridColor(descColor);
      axis.setDrawGridLines(drawGridLines);
      axis.setDrawAxisLine(drawAxisLine);
      if (drawAxisLine) {
        axis.setAxisLineColor(descColor);
      }

    }
  }

  /**
   * The month and its length come from the first element only. For each day from 1 to the month's
   * length, the whole list is scanned for an item whose day of month matches, which costs days ×
   * list size steps. Matching checks the day of month only, and the first match wins.
   */
  public static void showMonthData(List<? extends DayStat> statistics, BarChart mpChart, boolean isSpend, boolean anim) {
    if (CollectionUtils.isEmpty(statistics)) {
      mpChart.clear();
    } else {
      ArrayList<BarEntry> barEntries = new ArrayList<>();
      HashMap labels = new HashMap();
      Calendar c = Calendar.getInstance();
      DayStat first = statistics.get(0);

      // Stored times are in seconds; multiplying by the long 1000L gives milliseconds as a long,
      // e.g. 1700000000 s becomes 1700000000000 ms.
      long dateTime = first.getDateTime() * 1000L;
      int days = DateUtils.getMonthDays(dateTime);
      // one bar per day of the month; days without data get an empty entry
      if (1 <= days) {
        int index = 1;
        while (true) {
          DayStat dayStat = null;
          Iterator<? extends DayStat> iterator = statistics.iterator();

          while (iterator.hasNext()) {
            DayStat item = iterator.next();
            c.clear();
            c.setTimeInMillis(item.getDateTime() * 1000L);
            // Field 5 is Calendar.DAY_OF_MONTH.
            if (c.get(5) == index) {
              dayStat = item;
              break;
            }
          }

          if (dayStat == null) {
            dayStat = new DayStat();
            // After a scan with no match, c still holds the last list item's time, so the
            // placeholder keeps that item's year, month and time of day with only the day
            // replaced.
            c.set(5, index);
            // Converted back to seconds to match the unit of getDateTime.
            dayStat.setDatetime(c.getTimeInMillis() / 1000L);
            if (Logger.isDebugEnabled()) {
              Logger.debug("TEST", "-----没有这一天 index=" + index + "  date=" + DateUtils.formatDate(c));
            }
          }

          if (isSpend) {
            // x is the day number, y the amount passed through CbrScaler, and the DayStat rides
            // along as entry data for the marker.
            barEntries.add(new BarEntry((float) index, CbrScaler.INSTANCE.scaleCbr((float) dayStat.getAllSpend()), dayStat));
          } else {
            barEntries.add(new BarEntry((float) index, CbrScaler.INSTANCE.scaleCbr((float) dayStat.getAllIncome()), dayStat));
          }

          // Keys are the integer day numbers; MonthLabelFormatter looks them up by truncating the
          // axis value to int.
          labels.put(index, String.valueOf(index));
          // Stops after the last day, so a 30-day month yields 30 entries at x = 1..30.
          if (index == days) {
            break;
          }
          index++;
        }
      }

      int color;
      if (isSpend) {
        color = ThemeColors.getSpendColor();
      } else {
        color = ThemeColors.getIncomeColor();
      }

      BarDataSet dataSet = new BarDataSet(barEntries, "");
      dataSet.setColor(color);
      dataSet.setHighLightColor(color);
      BarData data = new BarData(dataSet);
      data.setValueFormatter(new CbrValueFormatter());
      data.setValueTextSize(10f);
      // Values are not drawn above the bars; amounts appear through the marker instead.
      data.setDrawValues(false);
      data.setHighlightEnabled(true);
      mpChart.setScaleEnabled(false);
      mpChart.setDescription(null);
      ComponentBase legend = mpChart.getLegend();
      legend.setEnabled(false);
      XAxis xAxis = mpChart.getXAxis();
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      Context context = mpChart.getContext();
      styleAxis(context, xAxis, false, true);
      // A range of 0.5 to days + 1 leaves space at both ends; for 31 days it is 0.5..32, so the
      // bars at 1 and 31 are not clipped.
      xAxis.setAxisMinimum(0.5F);
      xAxis.setAxisMaximum((float) days + 1.0F);
      xAxis.setLabelCount(15);
      xAxis.setValueFormatter(new MonthLabelFormatter(labels));
      YAxis yAxis = mpChart.getAxisLeft();
      yAxis.setValueFormatter(new CbrValueFormatter());
      yAxis.setEnabled(false);
      yAxis.setAxisMinimum(0.0F);
      yAxis.setDrawGridLines(false);
      ComponentBase rightYAxis = mpChart.getAxisRight();
      rightYAxis.setEnabled(false);
      BillMarkerView marker = new BillMarkerView(mpChart.getContext(), new BillStatMarkerContent(true, false));
      marker.setChartView(mpChart);
      mpChart.setDrawMarkers(true);
      mpChart.setMarker(marker);
      mpChart.setNoDataText(FunctionUtils.getString(R.string.notify_data_empty));
      mpChart.setData(data);
      mpChart.invalidate();
      if (anim) {
        mpChart.animateXY(600, 600);
      }

    }
  }

  /**
   * Always produces twelve entries, x = 1..12. Each month takes the first item with that month
   * number that is not an average row; a month with no match gets a zero bar with no data. The
   * chart is set up when index reaches 12, and that return is the only way out of the loop.
   */
  public static void showYearData(List<? extends MonthStat> statistics, BarChart mpChart, boolean isSpend, boolean anim) {
    if (CollectionUtils.isEmpty(statistics)) {
      mpChart.clear();
    } else {
      ArrayList<BarEntry> barEntries = new ArrayList<>();
      int index = 1;

      while (true) {
        MonthStat monthStat = null;
        Iterator<? extends MonthStat> iterator = statistics.iterator();

        // average rows are not shown as a month bar
        while (iterator.hasNext()) {
          MonthStat item = iterator.next();
          if (!item.isAverage() && item.getMonthInt() == index) {
            monthStat = item;
            break;
          }
        }

        if (monthStat != null) {
          if (isSpend) {
            // Unlike the month chart, the amount is not passed through CbrScaler; the second
            // argument is the icon, left null.
            barEntries.add(new BarEntry(index, (float) monthStat.getAllSpend(), null, monthStat));
          } else {
            barEntries.add(new BarEntry(index, (float) monthStat.getAllIncome(), null, monthStat));
          }
        } else {
          barEntries.add(new BarEntry(index, 0.0F, null, null));
        }

        if (index == 12) {
          int color;
          if (isSpend) {
            color = ThemeColors.getSpendColor();
          } else {
            color = ThemeColors.getIncomeColor();
          }

          BarDataSet dataSet = new BarDataSet(barEntries, "");
          dataSet.setColor(color);
          dataSet.setHighLightColor(color);
          BarData data = new BarData(dataSet);
          data.setValueFormatter(new CbrValueFormatter());
          data.setValueTextSize(10f);
          data.setDrawValues(true);
          // Replaces the CbrValueFormatter set just above, so values drawn on the bars use
          // NumberValueFormatter.
          data.setValueFormatter(new NumberValueFormatter(true));
          data.setHighlightEnabled(true);
          mpChart.setScaleEnabled(false);
          mpChart.setDescription(null);
          ComponentBase legend = mpChart.getLegend();
          legend.setEnabled(false);
          XAxis xAxis = mpChart.getXAxis();
          xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
          Context context = mpChart.getContext();
          styleAxis(context, xAxis, false, true);
          // The range 0..13 with 14 forced labels gives a step of (13 − 0) / 13 = 1, so labels
          // fall on whole months 0..13 for MonthAxisFormatter.
          xAxis.setAxisMinimum(0.0F);
          xAxis.setAxisMaximum((float) 12 + 1.0F);
          xAxis.setLabelCount(14, true);
          xAxis.setValueFormatter(new MonthAxisFormatter());
          xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
          YAxis yAxis = mpChart.getAxisLeft();
          yAxis.setValueFormatter(new CbrValueFormatter());
          yAxis.setEnabled(false);
          yAxis.setDrawGridLines(false);
          yAxis.setAxisMinimum(0.0F);
          ComponentBase rightYAxis = mpChart.getAxisRight();
          rightYAxis.setEnabled(false);
          BillMarkerView marker = new BillMarkerView(mpChart.getContext(), new BillStatMarkerContent(true, false));
          marker.setChartView(mpChart);
          mpChart.setDrawMarkers(true);
          mpChart.setMarker(marker);
          mpChart.setNoDataText(FunctionUtils.getString(R.string.notify_data_empty));
          mpChart.setData(data);
          mpChart.invalidate();
          if (anim) {
            mpChart.animateXY(600, 600);
          }
          return;
        }

        ++index;
      }

    }
  }

  /**
   * Axis positions missing from the map get "-"; the value is truncated first, so 0.5 reads key 0
   * and days + 1 reads a key that was never added.
   */
  static final class MonthLabelFormatter implements IAxisValueFormatter {
    final HashMap labels;

    @Override
    public final String getFormattedValue(float value, AxisBase axis) {
      String label = (String) this.labels.get((int) value);
      return label == null ? "-" : label;
    }

    MonthLabelFormatter(HashMap labels) {
      this.labels = labels;
    }
  }
}

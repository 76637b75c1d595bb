/*
 * Builds and configures pie, bar and line charts (MPAndroidChart) from bill statistics beans. The
 * pie methods turn category or member amounts into fractions of a total and pass them to a shared
 * pie setup helper. They then install a selection listener that writes the chosen item into the
 * center text. The bar and line methods turn day or month stats into entries keyed by x position
 * and fill maps from position to date or label, which axis formatter lambdas read later at draw
 * time. They choose one or two data sets depending on which entry lists are non-empty.
 * showMonthCharts and showRangeCharts feed one day list to both a bar chart and a line chart, and
 * private helpers give axes and line sets a shared look.
 */
package com.brarara.qianji.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.chartmarker.BillMarkerView;
import com.brarara.qianji.chartmarker.BillStatMarkerContent;
import com.brarara.qianji.stat.formatter.CategoryLabelFormatter;
import com.brarara.qianji.stat.formatter.CbrScaler;
import com.brarara.qianji.stat.formatter.CbrValueFormatter;
import com.brarara.qianji.stat.formatter.EmptyValueFormatter;
import com.brarara.qianji.stat.formatter.MonthAxisFormatter;
import com.brarara.qianji.stat.formatter.NumberValueFormatter;
import com.brarara.qianji.stat.formatter.PositiveValueFormatter;
import com.brarara.qianji.stat.formatter.PrettyValueFormatter;
import com.brarara.qianji.statistics.chart.PieSliceRenderer;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.statistics.bill.bean.MemberStat;
import com.brarara.qianji.statistics.bill.bean.MonthStat;
import com.brarara.qianji.widget.chart.RoundedBarChartRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsChartHelper {

  /**
   * Passed as both the X and Y duration to animateXY, which MPAndroidChart takes in milliseconds.
   */
  public static final int CHART_ANIM_DURATION = 600;

  /**
   * Changes the chart itself (rotation, renderer, cleared highlight, percent mode, hole and center
   * text style) but returns the PieData without attaching it, so the caller must still call
   * setData. Labels sit outside the slices on connector lines drawn in each slice's color. The
   * colors list is used both for slices and value text, so it must line up index for index with
   * pieEntries. showLabel only toggles the legend.
   */
  private static PieData createPieData(PieChart chart, List<PieEntry> pieEntries,
      ArrayList<Integer> colors, boolean showLabel) {
    Context context = chart.getContext();

    // The data set gets no label; the legend is off for every caller here, since they all pass
    // showLabel false.
    PieDataSet pieDataSet = new PieDataSet(pieEntries, null);
    pieDataSet.setSliceSpace(0f);
    pieDataSet.setSelectionShift(5f);
    pieDataSet.setColors(colors);

    int innerColor = ThemeColors.getColorTextTitle(context);
    pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
    pieDataSet.setValueLinePart1Length(0.8f);
    pieDataSet.setValueLineVariableLength(true);
    pieDataSet.setUsingSliceColorAsValueLineColor(true);
    pieDataSet.setValueLinePart2Length(0.8f);

    // pie rotation to 0
    chart.setRotationAngle(0f);

    // The custom renderer is created and installed each time pie data is built, replacing whatever
    // renderer the chart had.
    PieSliceRenderer renderer = new PieSliceRenderer(chart);
    renderer.setMinPercent(2);
    chart.setRenderer(renderer);

    PieData pieData = new PieData(pieDataSet);
    pieData.setValueFormatter(new CategoryLabelFormatter());
    pieData.setValueTextSize(9f);
    // Value text colors reuse the slice colors, so each outside label matches its slice.
    pieData.setValueTextColors(colors);

    // Clears any selection left from earlier data, so no stale highlight points at a slice that
    // may no longer exist.
    chart.highlightValues(null);
    // With percent values on, the chart shows each value as a share of the sum of all entry
    // values. Entries here are already fractions, so a partial set such as 0.6 and 0.3 displays as
    // about 66.7% and 33.3%.
    chart.setUsePercentValues(true);
    chart.setDrawEntryLabels(true);
    chart.setEntryLabelColor(Color.RED);
    chart.setEntryLabelTextSize(9f);
    chart.setDrawHoleEnabled(true);
    chart.setHoleColor(Color.TRANSPARENT);
    chart.setCenterTextColor(innerColor);
    chart.setDrawCenterText(true);
    chart.setCenterTextSize(10f);
    chart.setDescription(null);
    chart.setExtraOffsets(20, 0, 20, 0);
    chart.getLegend().setEnabled(showLabel);
    return pieData;
  }

  public static CharSequence getCategoryCenterText(int type) {
    // Type 0 yields the total-spend string and any other value yields the total-income string; it
    // is the center text shown when nothing is selected.
    return FunctionUtils.getString(type == 0 ? R.string.main_table_total_spend : R.string.total_income);
  }

  /**
   * Unlike the other pie methods, this one hides the chart (GONE) on a zero total or empty list
   * and makes it visible again otherwise. It sets no initial center text; the text changes only
   * through the selection listener. Animation runs only when showLabel is true, while the legend
   * stays off because false is always passed down.
   */
  public static void showCategoryStatSheetPieChart(PieChart chart,
      List<CategoryStat> categoryStatList, double total,
      int colorOffset, int type, boolean showLabel) {

    if (total == 0 || CollectionUtils.isEmpty(categoryStatList)) {
      chart.clear();
      chart.setVisibility(View.GONE);
      return;
    }

    chart.setVisibility(View.VISIBLE);

    List<PieEntry> pieEntries = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();
    int i = 0;
    for (CategoryStat statBean : categoryStatList) {
      // Parent categories contribute getSelfvalue() rather than getValue(); the listener below
      // repeats the same choice so the center text matches the slice.
      double value = statBean.category.isParentCategory() ? statBean.getSelfvalue()
          : statBean.getValue();
      // Each slice value is a fraction of total, e.g. 30 out of 120 gives 0.25. The CategoryStat
      // rides along as entry data for the listener to read back.
      pieEntries.add(new PieEntry((float) (value / total), "", statBean));
      // colorOffset shifts the palette index, so with offset 3 the first slice takes category
      // color 3, the next 4, and so on.
      colors.add(ThemeColors.getCategoryColor(i++ + colorOffset));
    }

    chart.setData(createPieData(chart, pieEntries, colors, false));
    if (showLabel) {
      chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
    }

    // The listener casts back from the entry's data. Entries of another type, or data of another
    // class, leave the center text unchanged.
    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
      @Override
      public void onValueSelected(Entry e, Highlight h) {
        if (!(e instanceof PieEntry)) {
          return;
        }
        PieEntry pieEntry = (PieEntry) e;
        if (pieEntry.getData() instanceof CategoryStat) {
          CategoryStat statBean = (CategoryStat) pieEntry.getData();
          double value = statBean.category.isParentCategory() ? statBean.getSelfvalue()
              : statBean.getValue();
          // Center text is the category name plus the value formatted by the three-argument
          // formatNumber (2 and true).
          chart.setCenterText(statBean.getCategoryName() + " " + ViewAnimUtils
              .formatNumber(value, 2, true));
        }
      }

      @Override
      public void onNothingSelected() {
        // Deselecting restores the total label for the same type that built the chart.
        chart.setCenterText(getCategoryCenterText(type));
      }
    });
  }

  /**
   * Type 1 selects the income list and total; every other type selects spend. A null list or zero
   * total clears the chart but leaves it visible, whereas a non-null empty list goes on to build a
   * pie with no slices.
   */
  public void showCategoryPieChart(PieChart chart, BillStatistics billStatistics, final int type,
      boolean showLabel) {
    List<CategoryStat> categoryStatList = (type == 1) ? billStatistics.incomeCategoryStatistics
        : billStatistics.spendCategoryStatistics;
    double total = (type == 1) ? billStatistics.getTotalIncome()
        : billStatistics.getTotalSpend();
    if (categoryStatList == null || total == 0) {
      chart.clear();
      return;
    }

    List<PieEntry> pieEntries = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();
    int i = 0;
    for (CategoryStat statBean : categoryStatList) {
      // Every category, parent or not, uses getValue() here, e.g. 50 of a 200 total gives 0.25.
      float perctent = (float) (statBean.getValue() / total);
      pieEntries.add(new PieEntry(perctent, "", statBean));
      colors.add(ThemeColors.getCategoryColor(i++));
    }

    PieData pieData = createPieData(chart, pieEntries, colors, false);
    // Center text is set before setData, so the total label is in place when the new data first
    // draws.
    chart.setCenterText(getCategoryCenterText(type));

    chart.setData(pieData);
    if (showLabel) {
      chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
    }

    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
      @Override
      public void onValueSelected(Entry e, Highlight h) {
        if (!(e instanceof PieEntry)) {
          return;
        }
        PieEntry pieEntry = (PieEntry) e;
        if (pieEntry.getData() instanceof CategoryStat) {
          CategoryStat statBean = (CategoryStat) pieEntry.getData();
          // Here the one-argument formatNumber is used, unlike the sheet variant above.
          chart.setCenterText(
              statBean.getCategoryName() + " " + ViewAnimUtils.formatNumber(statBean.getValue()));
        }
      }

      @Override
      public void onNothingSelected() {
        chart.setCenterText(getCategoryCenterText(type));
      }
    });
  }

  /**
   * Slices come from memberStats in list order, each coloured by its index in the member palette.
   * The same type argument goes to getValue(type) for slice sizes and center text, so both show
   * the same figure. This method always animates.
   */
  public void showMemberPieChart(PieChart chart, BillStatistics billStatistics, final int type) {
    // A zero total would give NaN or infinite slices, so the chart is cleared instead.
    double total = (type == 1) ? billStatistics.getTotalIncome() : billStatistics.getTotalSpend();
    if (total == 0) {
      chart.clear();
      return;
    }

    List<PieEntry> pieEntries = new ArrayList<>();
    final ArrayList<Integer> colors = new ArrayList<>();
    int i = 0;
    for (MemberStat statBean : billStatistics.memberStats) {
      // A member's fraction of the chosen total, e.g. 40 of 160 gives 0.25.
      float perctent = (float) (statBean.getValue(type) / total);
      pieEntries.add(new PieEntry(perctent, "", statBean));
      colors.add(ThemeColors.getMemberColor(i++));
    }

    PieData pieData = createPieData(chart, pieEntries, colors, false);
    chart.setCenterText(getCategoryCenterText(type));
    chart.setData(pieData);
    chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);

    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
      @Override
      public void onValueSelected(Entry e, Highlight h) {
        if (!(e instanceof PieEntry)) {
          return;
        }
        PieEntry pieEntry = (PieEntry) e;
        if (pieEntry.getData() instanceof MemberStat) {
          MemberStat statBean = (MemberStat) pieEntry.getData();
          chart.setCenterText(
              statBean.getName() + " " + ViewAnimUtils.formatNumber(statBean.getValue(type)));
        }
      }

      @Override
      public void onNothingSelected() {
        chart.setCenterText(getCategoryCenterText(type));
      }
    });
  }

  /**
   * Type 1 fills only spend bars and type 2 fills spend and income. Any other type leaves both
   * lists empty and falls through to an empty spend set. X positions are list indices in list
   * order. days == 7 labels bars by weekday, any other value labels them by date, and days == 15
   * switches on the wider-bar styling held in isJustMonth.
   */
  public void showDailyBarChart(BarChart chart, List<DayStat> dayStatList, int days,
      final int type, boolean animate) {
    if (dayStatList == null || dayStatList.isEmpty()) {
      chart.clear();
      return;
    }

    int MAX_DOT_NUMS = 15;
    // Up to 15 stats get one label each, more get 6 labels; e.g. 10 stats give 10 labels and 30
    // stats give 6.
    int dotCount = dayStatList.size() > MAX_DOT_NUMS ? 6 : dayStatList.size();
    Map<Integer, String> weekPosMap = new HashMap<>();
    Map<Integer, Long> datePosMap = new HashMap<>();

    ArrayList<BarEntry> entries = new ArrayList<>();
    ArrayList<BarEntry> incomeEntries = new ArrayList<>();
    ArrayList<String> xVals = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    int x = 0;
    for (final DayStat data : dayStatList) {
      if (type == 1) {
        entries.add(new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) data.getAllSpend()),
            null, data));
      } else if (type == 2) {
        entries.add(new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) data.getAllSpend()),
            null, data));
        incomeEntries.add(new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) data.getAllIncome()),
            null, data));
      }

      // getDateTime() is in seconds, so it is multiplied by 1000 before going into the
      // millisecond-based Calendar.
      calendar.setTimeInMillis(data.getDateTime() * 1000);
      int day = calendar.get(Calendar.DAY_OF_WEEK);
      if (days == 7) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day - 1 indexes the weekday array with Sunday
        // at 0.
        weekPosMap.put(x, AppConfig.getWeekdays()[day - 1]);
      } else {
        datePosMap.put(x, calendar.getTimeInMillis());
      }
      x++;
    }

    int colorSpend = ThemeColors.getSpendColor();
    BarDataSet set = new BarDataSet(entries, FunctionUtils.getString(R.string.spend));
    set.setColor(colorSpend);
    set.setHighLightColor(colorSpend);
    int colorIncome = ThemeColors.getIncomeColor();
    BarDataSet incomeSet = new BarDataSet(incomeEntries, FunctionUtils.getString(R.string.income));
    incomeSet.setColor(colorIncome);
    incomeSet.setHighLightColor(colorIncome);

    boolean isJustMonth = days == 15;
    boolean singleSet;
    BarData barData;
    // Two data sets are used only when both lists have entries. Otherwise the single non-empty one
    // is used, or the empty spend set when neither has any, so barData is never null.
    if (!entries.isEmpty() && !incomeEntries.isEmpty()) {
      barData = new BarData(set, incomeSet);
      singleSet = false;
    } else {
      singleSet = true;
      if (!entries.isEmpty()) {
        barData = new BarData(set);
      } else if (!incomeEntries.isEmpty()) {
        barData = new BarData(incomeSet);
      } else {
        barData = new BarData(set);
      }
    }

    barData.setValueFormatter(new CbrValueFormatter());
    barData.setValueTextSize(10f);
    // Values are printed on the bars only for a single set outside 15-day mode, and highlighting
    // is enabled exactly when values are hidden. Tapping a bar therefore selects it, and shows the
    // marker, only in the grouped or 15-day layouts.
    boolean showValues = singleSet && !isJustMonth;
    barData.setDrawValues(showValues);
    barData.setHighlightEnabled(!showValues);

    float barSpace = 0.02f;
    float barWidth = isJustMonth ? 0.3f : 0.2f;
    // For two sets with width 0.2 and space 0.02 this gives 1 - 0.44 = 0.56, which makes each
    // group exactly one x unit wide. With a single set the value is never used, because groupBars
    // is skipped.
    float groupSpace = calcGroupStart(barWidth, barSpace, barData.getDataSetCount());

    barData.setBarWidth(barWidth);
    // 设置bar
    chart.setRenderer(
        new RoundedBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(),
            !isJustMonth));

    chart.setScaleEnabled(false);
    chart.setDescription(null);
    chart.getLegend().setEnabled(false);

    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    if (isJustMonth) {
      styleAxis(chart.getContext(), xAxis, false, true);
    } else {
      styleAxis(chart.getContext(), xAxis, false, false);
    }

    // Grouped bars start at 0 and each group fills [x, x+1), so the range 0..size shows every
    // group with centered labels. A single set falls back to automatic bounds.
    if (!singleSet) {
      xAxis.setAxisMinimum(0f);
      xAxis.setAxisMaximum((float) dayStatList.size());
    } else {
      xAxis.resetAxisMinimum();
      xAxis.resetAxisMaximum();
    }
    xAxis.setCenterAxisLabels(!singleSet);
    xAxis.setLabelCount(dotCount);
    // The lambda captures the maps filled above and reads them at draw time. Positions are
    // truncated, so a centered label at 2.5 reads position 2, and positions outside the map yield
    // an empty string.
    xAxis.setValueFormatter((value, axis) -> {
      int pos = (int) value;
      if (pos < 0) {
        return "";
      }
      if (days == 7) {
        return (pos >= weekPosMap.size()) ? "" : weekPosMap.get(pos);
      }
      return (pos >= datePosMap.size()) ? "" : DateUtils.formatDateValue(datePosMap.get(pos));
    });

    YAxis yAxis = chart.getAxisLeft();
    if (xVals.isEmpty()) {
      yAxis.setAxisMinimum(0f);
    }
    yAxis.setValueFormatter(new CbrValueFormatter());
    yAxis.setEnabled(false);
    yAxis.setDrawGridLines(false);
    chart.getAxisRight().setEnabled(false);

    // Markers follow the same condition as highlighting above: they are off only for a single set
    // outside 15-day mode. The marker's second flag is true when both spend and income are shown.
    if (!isJustMonth && singleSet) {
      chart.setDrawMarkers(false);
    } else {
      BillMarkerView mv = new BillMarkerView(chart.getContext(),
          new BillStatMarkerContent(true, !singleSet));
      mv.setChartView(chart);
      chart.setDrawMarkers(true);
      chart.setMarker(mv);
    }

    chart.setNoDataText(FunctionUtils.getString(R.string.no_stat_no_data));
    // setData must come before groupBars, because grouping works on the chart's current bar data
    // and needs it to be set.
    chart.setData(barData);
    if (!singleSet) {
      chart.groupBars(0, groupSpace, barSpace);
    }

    // Forces a redraw with the new data even when no animation follows.
    chart.invalidate();

    if (animate) {
      chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
    }
  }

  /**
   * Despite the name, it draws a line chart with x fixed to month numbers 1..12. Stats flagged as
   * average are ignored throughout. Depending on showYuEChart it draws either a single getYuE
   * series or spend and income series. Each point carries its MonthStat as data for the marker.
   */
  public void showYearBarChart(LineChart chart, List<MonthStat> monthStatList, boolean animate,
      boolean touchable, boolean showYuEChart, boolean forShare) {
    if (monthStatList == null || monthStatList.isEmpty()) {
      chart.clear();
      return;
    }
    int MONTH_COUNTS = 12;
    ArrayList<Entry> valsSpend = new ArrayList<>();
    ArrayList<Entry> valsIncome = new ArrayList<>();
    ArrayList<Entry> valsLiCai = new ArrayList<>();

    int firstPos = 0;
    MonthStat firstMonthStat = null;
    // firstPos is the month number of the first non-average stat in list order, not necessarily
    // the smallest month. If the list starts at month 3, months 1 and 2 are zero-filled below.
    for (int i = 0; i < monthStatList.size(); i++) {
      if (!monthStatList.get(i).isAverage()) {
        firstMonthStat = monthStatList.get(i);
        break;
      }
    }
    if (firstMonthStat != null) {
      firstPos = firstMonthStat.getMonthInt();
    }

    // For each month the whole list is scanned, and the first non-average stat with that month
    // number is used.
    for (int i = 1; i <= MONTH_COUNTS; i++) {
      MonthStat find = null;
      for (MonthStat stat : monthStatList) {
        if (stat.isAverage()) {
          continue;
        }
        if (stat.getMonthInt() == i) {
          find = stat;
          break;
        }
      }

      if (find != null) {
        if (showYuEChart) {
          valsLiCai.add(new BarEntry(i, (float) find.getYuE(), null, find));
        } else {
          valsSpend.add(new Entry(i, (float) find.getAllSpend(), null, find));
          valsIncome.add(new BarEntry(i, (float) find.getAllIncome(), null, find));
        }
      } else if (firstMonthStat != null && i < firstPos) {
        // months before the first recorded one are drawn as zero
        if (showYuEChart) {
          valsLiCai.add(new BarEntry(i, 0f, null, null));
        } else {
          valsSpend.add(new BarEntry(i, 0f, null, null));
          valsIncome.add(new BarEntry(i, 0f, null, null));
        }
      }
    }

    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
    if (showYuEChart) {
      LineDataSet d1 = new LineDataSet(valsLiCai, FunctionUtils.getString(R.string.book_yuer));
      // A single accent-colored series is used for the getYuE view; otherwise the spend set is
      // added before the income set.
      styleHighlightLineDataSet(ThemeColors.getColorAccent(chart.getContext()), d1, forShare);
      dataSets.add(d1);
    } else {
      LineDataSet d1 = new LineDataSet(valsSpend, FunctionUtils.getString(R.string.spend));
      styleHighlightLineDataSet(ThemeColors.getSpendColor(), d1, forShare);
      dataSets.add(d1);

      LineDataSet d2 = new LineDataSet(valsIncome, FunctionUtils.getString(R.string.income));
      styleHighlightLineDataSet(ThemeColors.getIncomeColor(), d2, forShare);
      dataSets.add(d2);
    }

    chart.setScaleEnabled(touchable);
    chart.setDescription(null);
    chart.getLegend().setEnabled(false);

    XAxis xAxis = chart.getXAxis();
    xAxis.setCenterAxisLabels(false);
    xAxis.setAxisMinimum(1f);
    xAxis.resetAxisMaximum();
    // The axis is pinned to 1..12 and forced to show exactly 12 labels, one per month, whatever
    // months have data.
    xAxis.setAxisMaximum((float) MONTH_COUNTS);
    xAxis.setLabelCount(MONTH_COUNTS, true);
    xAxis.setValueFormatter(new MonthAxisFormatter());
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    styleAxis(chart.getContext(), xAxis, false, true);
    xAxis.setAvoidFirstLastClipping(true);

    AxisBase leftAxis = chart.getAxisLeft();
    if (leftAxis != null) {
      leftAxis.setValueFormatter(new PrettyValueFormatter());
      styleAxis(chart.getContext(), leftAxis, true, true);
      leftAxis.resetAxisMinimum();
      // Only the spend/income view pins the minimum to 0; the getYuE view keeps an automatic
      // minimum, so any negative values stay in view.
      if (!showYuEChart) {
        leftAxis.setAxisMinimum(0f);
      }
    }
    chart.getAxisRight().setEnabled(false);

    LineData data = new LineData(dataSets);
    chart.setData(data);

    // Both marker flags are fixed to true here, whichever series are drawn.
    BillMarkerView mv = new BillMarkerView(chart.getContext(),
        new BillStatMarkerContent(true, true));
    mv.setChartView(chart);
    chart.setDrawMarkers(true);
    chart.setMarker(mv);

    chart.invalidate();

    if (animate) {
      chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
    }
  }

  /**
   * month is 1-based, hence month - 1 for Calendar. The month's maximum day is read while c1 still
   * points at the start of the month. c2 copies that start before c1 is moved to the last day, so
   * the bar chart gets (start, end); for a 30-day month it spans day 1 through day 30. Both charts
   * receive forMonth true.
   */
  void showMonthCharts(int year, int month, BarChart barChart, LineChart lineChart,
      List<DayStat> dayStatList, int type, boolean animate, boolean touchable) {
    Calendar c1 = Calendar.getInstance();
    c1.set(Calendar.YEAR, year);
    c1.set(Calendar.MONTH, month - 1);
    DateUtils.normalize(c1);

    Calendar c2 = Calendar.getInstance();
    c2.setTimeInMillis(c1.getTimeInMillis());
    int day = DateUtils.getMonthMaxDay(c1.getTimeInMillis());
    c1.set(Calendar.DATE, day);

    showRangeBarChart(c2, c1, barChart, dayStatList, type, animate, true);
    showRangeLineChart(lineChart, dayStatList, animate, true, type, touchable);
  }

  /**
   * Passes forMonth false to both charts, but the line chart still switches itself to month layout
   * when the first and last stats fall in the same month.
   */
  void showRangeCharts(Calendar c1, Calendar c2, BarChart barChart, LineChart lineChart,
      List<DayStat> dayStatList, int type, boolean animate, boolean touchable) {
    showRangeBarChart(c1, c2, barChart, dayStatList, type, animate, false);
    showRangeLineChart(lineChart, dayStatList, animate, false, type, touchable);
  }

  /**
   * Draws one bar slot per calendar day from c1's day start to c2's day start inclusive, filling
   * days without a stat with a fresh DayStat that has only its datetime set. Type -1 gives spend
   * and income, 0 spend only and 1 income only; any other type leaves both lists empty. A null
   * chart returns without doing anything.
   */
  private void showRangeBarChart(Calendar c1, Calendar c2, BarChart chart,
      List<DayStat> dayStatList, int type, boolean animate, boolean forMonth) {
    if (chart == null) {
      return;
    }

    if (dayStatList == null || dayStatList.isEmpty()) {
      chart.clear();
      return;
    }

    Map<Long, DayStat> dayStatMap = new HashMap<>();
    for (final DayStat data : dayStatList) {
      // Keys are day starts in seconds, so a stat stamped at any time of a day maps to that day's
      // slot. If two stats share a day, the later one in the list replaces the earlier.
      long d = DateUtils.getDayStartMillis(data.getDateTime() * 1000) / 1000;
      dayStatMap.put(d, data);
    }

    ArrayList<BarEntry> entries = new ArrayList<>();
    ArrayList<BarEntry> incomeEntries = new ArrayList<>();
    Map<Integer, Long> datePosMap = new HashMap<>();
    int x = 0;

    long d1 = DateUtils.getDayStartMillis(c1.getTimeInMillis()) / 1000;
    long d2 = DateUtils.getDayStartMillis(c2.getTimeInMillis()) / 1000;

    // Steps by 86,400 seconds; d1 greater than d2 gives no iterations and an empty single spend
    // set.
    for (long d = d1; d <= d2; d += 24 * 60 * 60) {
      DayStat find = dayStatMap.get(d);
      if (find == null) {
        find = new DayStat();
        find.setDatetime(d);

        if (Logger.isDebug()) {
          Logger.log("TEST",
              "补充某天 date=    " + DateUtils.formatDate(d * 1000));
        }
      } else {
        if (Logger.isDebug()) {
          Logger.log("TEST", "----添加某天 " + find.getDateTime() + "  " + DateUtils
              .formatDate(find.getDateTime() * 1000));
        }
      }

      switch (type) {
        case -1:
          entries.add(new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) find.getAllSpend()),
              null, find));
          incomeEntries.add(
              new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) find.getAllIncome()),
                  null, find));
          break;
        case 0:
          entries.add(new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) find.getAllSpend()),
              null, find));
          break;
        case 1:
          incomeEntries.add(
              new BarEntry(x, CbrScaler.INSTANCE.scaleCbr((float) find.getAllIncome()),
                  null, find));
          break;
      }

      // Every slot, filled or not, records its date in milliseconds for the axis formatter.
      datePosMap.put(x, find.getDateTime() * 1000);
      x++;
    }

    int colorSpend = ThemeColors.getSpendColor();
    BarDataSet set = new BarDataSet(entries, FunctionUtils.getString(R.string.spend));
    set.setColor(colorSpend);
    set.setHighLightColor(colorSpend);
    int colorIncome = ThemeColors.getIncomeColor();
    BarDataSet incomeSet = new BarDataSet(incomeEntries, FunctionUtils.getString(R.string.income));
    incomeSet.setColor(colorIncome);
    incomeSet.setHighLightColor(colorIncome);

    boolean singleSet;
    BarData barData;
    if (!entries.isEmpty() && !incomeEntries.isEmpty()) {
      barData = new BarData(set, incomeSet);
      singleSet = false;
    } else {
      singleSet = true;
      if (!entries.isEmpty()) {
        barData = new BarData(set);
      } else if (!incomeEntries.isEmpty()) {
        barData = new BarData(incomeSet);
      } else {
        barData = new BarData(set);
      }
    }
    barData.setValueFormatter(new CbrValueFormatter());
    barData.setValueTextSize(10f);
    // Bar values are never printed in the range chart; amounts show only through the marker.
    barData.setDrawValues(false);

    float barSpace = 0.04f;
    float barWidth = 0.3f;
    // With width 0.3 and space 0.04, two sets give 1 - 0.68 = 0.32, again one x unit per group.
    float groupSpace = calcGroupStart(barWidth, barSpace, barData.getDataSetCount());

    barData.setBarWidth(barWidth);
    // 设置bar
    chart.setRenderer(
        new RoundedBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
    chart.setScaleEnabled(false);
    chart.setDescription(null);
    chart.getLegend().setEnabled(false);
    chart.setNoDataText(FunctionUtils.getString(R.string.query_hint));

    chart.setAutoScaleMinMaxEnabled(true);
    ChartUtils.resetScale(chart);

    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setAvoidFirstLastClipping(true);

    // Exactly three evenly spaced labels are forced. Their positions can be fractional and are
    // truncated to the nearest lower slot by the formatter.
    xAxis.setLabelCount(3, true);
    styleAxis(chart.getContext(), xAxis, false, true);
    xAxis.setValueFormatter((value, axis) -> {
      int pos = (int) value;
      if (pos < 0 || pos >= datePosMap.size()) {
        return "";
      }
      long dkey = datePosMap.get(pos);
      // Month mode shows month and day only, while an arbitrary range shows the full date.
      if (forMonth) {
        return DateUtils.formatMonthDay(dkey);
      }
      return DateUtils.formatDate(dkey);
    });
    // Grouped bars pin the minimum to 0 to match groupBars starting at 0; a single set uses
    // automatic bounds.
    if (singleSet) {
      xAxis.resetAxisMinimum();
      xAxis.resetAxisMaximum();
    } else {
      xAxis.setAxisMinimum(0f);
    }

    YAxis yAxis = chart.getAxisLeft();
    yAxis.setAxisMinimum(0f);
    yAxis.setEnabled(false);
    styleAxis(chart.getContext(), yAxis, false, true);
    chart.getAxisRight().setEnabled(false);

    // The marker is told which series exist, so it can show only spend, only income or both.
    BillMarkerView mv = new BillMarkerView(chart.getContext(),
        new BillStatMarkerContent(!entries.isEmpty(), !incomeEntries.isEmpty()));
    mv.setChartView(chart);
    chart.setDrawMarkers(true);
    chart.setMarker(mv);

    // Data is attached before grouping, because groupBars needs the chart's data to be set.
    chart.setData(barData);
    if (!singleSet) {
      chart.groupBars(0, groupSpace, barSpace);
    }

    if (animate) {
      chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
    }
  }

  /**
   * for a range of day
   */
  private void showRangeLineChart(LineChart chart, List<DayStat> dayStatList, boolean animate,
      boolean forMonth, int type, boolean touchable) {
    // The line chart does nothing when the chart is null and clears it on an empty list.
    if (chart == null) {
      return;
    }
    if (dayStatList == null || dayStatList.isEmpty()) {
      chart.clear();
      return;
    }

    DayStat day0 = dayStatList.get(0);
    DayStat daynLast = dayStatList.get(dayStatList.size() - 1);
    // Forces month layout when the first and last stats in list order lie in the same month, even
    // if the caller passed false.
    if (DateUtils.isSameMonth(day0.getDateTime() * 1000, daynLast.getDateTime() * 1000)) {
      forMonth = true;
    }

    ArrayList<Entry> entries = new ArrayList<>();
    ArrayList<Entry> incomeEntries = new ArrayList<>();
    // Type 0 draws spend only, type 1 draws income only, and every other value draws both.
    boolean demandSpend = (type == -1 || type != 1);
    boolean demandIncome = (type == -1 || type != 0);
    int dayTo = 0;

    Map<Integer, String> myLabels = new HashMap<>();

    // In month layout x is the day of month, from 1 up to the number of days in the first stat's
    // month, e.g. 1..31.
    if (forMonth) {
      DayStat d0 = dayStatList.get(0);
      Calendar calendar = Calendar.getInstance();
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      calendar.setTimeInMillis(d0.getDateTime() * 1000);
      // isSameMonth compares the first stat's year and month with those of the current time, since
      // the calendar still held "now" when year and month were read.
      boolean isSameMonth = (calendar.get(Calendar.YEAR) == year
          && calendar.get(Calendar.MONTH) == month);

      DayStat day = dayStatList.get(dayStatList.size() - 1);
      Calendar.getInstance().setTimeInMillis(day.getDateTime() * 1000);
      int calendardayLast = calendar.get(Calendar.DAY_OF_MONTH);
      dayTo = DateUtils.getMonthMaxDay(d0.getDateTime() * 1000);
      // one point per day of the month; missing days get an empty stat
      for (int i = 1; i <= dayTo; i++) {
        DayStat find = null;
        // Matches on day of month only, and the first stat in list order with that day number
        // wins.
        for (DayStat dayStat : dayStatList) {
          calendar.clear();
          calendar.setTimeInMillis(dayStat.getDateTime() * 1000);
          if (calendar.get(Calendar.DAY_OF_MONTH) == i) {
            find = dayStat;
            break;
          }
        }

        if (find == null) {
          // For the current month a missing day is filled only while i is below calendardayLast.
          // Later days get no point, so the line stops there instead of dropping to zero.
          if (isSameMonth) {
            if (i < calendardayLast) {
              find = new DayStat();
              // calendar still holds the time of the last stat scanned, so setting the day of
              // month gives day i of that stat's month at the same time of day.
              calendar.set(Calendar.DAY_OF_MONTH, i);
              find.setDatetime(calendar.getTimeInMillis() / 1000);

              if (Logger.isDebug()) {
                Logger.log("TEST", "-----没有这一天 index=" + i + "  date=" + DateUtils
                    .formatCalendar(calendar));
              }
            }
          } else {
            find = new DayStat();
            calendar.set(Calendar.DAY_OF_MONTH, i);
            find.setDatetime(calendar.getTimeInMillis() / 1000);
            if (Logger.isDebug()) {
              Logger.log("TEST",
                  "-----没有这一天 index=" + i + "  date=" + DateUtils.formatCalendar(calendar));
            }
          }
        }

        if (find == null) {
          continue;
        }
        if (demandSpend) {
          entries.add(new Entry(i,
              CbrScaler.INSTANCE.scaleCbr((float) find.getAllSpend()), find));
        }
        if (demandIncome) {
          incomeEntries.add(new Entry(i,
              CbrScaler.INSTANCE.scaleCbr((float) find.getAllIncome()), find));
        }
        // Labels are keyed by day number, matching the x values of the entries.
        myLabels.put(i, DateUtils.formatMonthDay(find.getDateTime() * 1000));
      }
    } else {
      // Range layout walks the list backwards, so the last stat lands at x 0; with three stats the
      // first one ends at x 2. Only positive amounts become points, but every stat still takes an
      // x slot and a label. dayTo ends equal to the list size.
      for (int day = dayStatList.size() - 1; day >= 0; day--) {
        DayStat dayStat = dayStatList.get(day);
        if (demandSpend && dayStat.getAllSpend() > 0) {
          entries.add(new Entry(dayTo, (float) dayStat.getAllSpend(), dayStat));
        }
        if (demandIncome && dayStat.getAllIncome() > 0) {
          incomeEntries.add(new Entry(dayTo, (float) dayStat.getAllIncome(), dayStat));
        }
        myLabels.put(dayTo, DateUtils.formatMonthDay(dayStat.getDateTime() * 1000));
        dayTo++;
      }
    }

    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

    // A series is added only when it has points, so an all-zero range can yield LineData with no
    // data sets.
    if (!entries.isEmpty()) {
      LineDataSet d1 = new LineDataSet(entries, "支出");
      styleLineDataSet(ThemeColors.getSpendColor(), d1);
      dataSets.add(d1);
    }

    if (!incomeEntries.isEmpty()) {
      LineDataSet d2 = new LineDataSet(incomeEntries, "收入");
      styleLineDataSet(ThemeColors.getIncomeColor(), d2);
      dataSets.add(d2);
    }

    chart.setScaleEnabled(touchable);
    chart.getLegend().setEnabled(false);
    chart.setDescription(null);
    chart.setNoDataText(FunctionUtils.getString(R.string.query_hint));
    chart.setAutoScaleMinMaxEnabled(true);
    ChartUtils.resetScale(chart);

    XAxis xAxis = chart.getXAxis();
    xAxis.setAvoidFirstLastClipping(true);
    xAxis.resetAxisMinimum();
    xAxis.resetAxisMaximum();
    xAxis.setLabelCount(3, true);
    // In month layout the maximum is the day count, e.g. 30, so the axis covers the whole month
    // even when later days have no points.
    if (forMonth && dayTo > 0) {
      xAxis.setAxisMaximum((float) dayTo);
    }
    // Labels are looked up by truncated x value, and any position with no stored label shows an
    // empty string.
    xAxis.setValueFormatter((value, axis) -> {
      String s = myLabels.get((int) value);
      return s == null ? "" : s;
    });
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    styleAxis(chart.getContext(), xAxis, false, false);

    AxisBase yAxis = chart.getAxisLeft();
    styleAxis(chart.getContext(), yAxis, true, true);
    yAxis.setAxisMinimum(0f);
    yAxis.setValueFormatter(new PrettyValueFormatter());
    chart.getAxisRight().setEnabled(false);

    BillMarkerView mv = new BillMarkerView(chart.getContext(),
        new BillStatMarkerContent(!entries.isEmpty(), !incomeEntries.isEmpty()));
    mv.setChartView(chart);
    chart.setDrawMarkers(true);
    chart.setMarker(mv);

    LineData lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.animateXY(CHART_ANIM_DURATION, CHART_ANIM_DURATION);
  }

  /**
   * Sets over 60 points drop their circles; smaller sets get 1.5 circles in the line color. The
   * area under the line is filled in the same color, and only the vertical highlight line is
   * drawn.
   */
  private void styleLineDataSet(int color, LineDataSet set) {
    set.setColor(color);
    if (set.getEntryCount() > 60) {
      set.setDrawCircles(false);
    } else {
      set.setCircleColor(color);
      set.setCircleHoleRadius(1.5f);
      set.setCircleRadius(1.5f);
    }
    set.setDrawHorizontalHighlightIndicator(false);
    set.setHighlightLineWidth(0.5f);
    set.setLineWidth(1f);
    set.setDrawFilled(true);
    set.setFillColor(color);
    set.setValueFormatter(new PositiveValueFormatter());
  }

  /**
   * Despite their names, the third argument switches grid lines on and the fourth switches the
   * axis line on and colors it. So styleAxis(ctx, xAxis, false, true) draws an axis line with no
   * grid. A null axis is ignored.
   */
  private void styleAxis(Context context, AxisBase axis, boolean hideYAxisLine,
      boolean hideGrid) {
    if (axis == null) {
      return;
    }
    // Text and grid lines share the theme's description color.
    int textColor = ThemeColors.getDescColor(context);

    axis.setTextColor(textColor);
    axis.setGridColor(textColor);
    axis.setDrawGridLines(hideYAxisLine);
    axis.setDrawAxisLine(hideGrid);

    if (hideGrid) {
      axis.setAxisLineColor(textColor);
    }
  }

  /**
   * Draws solid circles of radius 1.5, a filled area and only the vertical highlight line, all in
   * one color. forShare prints values at size 8 with NumberValueFormatter; otherwise
   * EmptyValueFormatter is set.
   */
  private void styleHighlightLineDataSet(int color, LineDataSet set, boolean forShare) {
    set.setColor(color);
    set.setCircleColor(color);
    set.setDrawCircles(true);
    set.setDrawCircleHole(false);
    set.setCircleRadius(1.5f);
    set.setHighLightColor(color);
    set.setDrawHorizontalHighlightIndicator(false);
    set.setHighlightLineWidth(0.5f);
    set.setDrawFilled(true);
    set.setFillColor(color);

    if (forShare) {
      set.setValueTextSize(8f);
      set.setValueFormatter(new NumberValueFormatter());
    } else {
      set.setValueFormatter(new EmptyValueFormatter());
    }
  }

  private static float calcGroupStart(float barWidth, float barSpace, int barCount) {
    // The result is the group space that, together with barCount bars and their spaces, makes one
    // group exactly one x unit wide, e.g. width 0.2, space 0.02 and 2 bars give 0.56.
    return 1 - (barWidth + barSpace) * barCount;
  }
}

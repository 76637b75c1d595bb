/*
 * Full-screen activity that draws one statistics chart, either a year chart of month totals or a
 * day chart. start() puts the BillStatistics into MemoryCache and passes only the DateFilter in
 * the Intent. onCreate reads the cache back and closes the activity if nothing is there. Month
 * statistics take precedence over day statistics. Each chart's layout is inflated once from its
 * ViewStub on first use, and the other chart's view is hidden.
 */
package com.brarara.qianji.statistics.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import app.device.vendor.DimenUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.brarara.qianji.R;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.chart.StatisticsChartPanel;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.MonthStat;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.view.Switch3Button;
import com.brarara.qianji.ui.view.SwitchButton;

import java.util.List;

public class StatFullScreenPreviewAct extends BaseActivity2 {

  private View yearStatView;
  private View dayStatView;

  /**
   * ViewStub.inflate can run only once, so the inflated view is kept and reused on later calls.
   */
  private void showYearBars(List<MonthStat> lists) {
    if (dayStatView != null) {
      dayStatView.setVisibility(View.GONE);
    }
    if (yearStatView == null) {
      ViewStub viewStub = findViewById(R.id.act_statistics_year_stat);
      yearStatView = viewStub.inflate();
    }
    yearStatView.setVisibility(View.VISIBLE);
    SwitchButton chartSwitchBtn = fview(R.id.stat_data_switch);
    LineChart lineChart = (LineChart) yearStatView.findViewById(R.id.item_stat_year_chart);
    StatisticsChartHelper helper = new StatisticsChartHelper();
    helper.showYearBarChart(lineChart, lists,
        true, true, chartSwitchBtn.getCurrentIndex() == 1, true);
    // Redraws the same month list whenever the switch changes; index 1 sets the fifth argument of
    // showYearBarChart.
    chartSwitchBtn.setOnSwitchChangedListener(newSelectedIndex -> {
      StatisticsChartHelper helper2 = new StatisticsChartHelper();
      helper2.showYearBarChart(lineChart, lists, true, true, chartSwitchBtn.getCurrentIndex() == 1, true);
    });
  }

  public static void start(Context context, BillStatistics statistics, DateFilter dateFilter) {
    // The statistics object goes through MemoryCache rather than the Intent; the key must match
    // the one read in onCreate.
    MemoryCache.Companion.put("cached_time_statistics", statistics);

    Intent it = new Intent(context, StatFullScreenPreviewAct.class);
    it.putExtra("extra_date_filter", dateFilter);
    context.startActivity(it);
  }

  @Override
  public int getLayout() {
    return R.layout.act_statistics_full_screen_preview;
  }

  @Override
  public void beforeSetContentView() {
    super.beforeSetContentView();
    DimenUtils.setupWindow(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    fview(R.id.close_btn, view -> finish());

    BillStatistics statistics = (BillStatistics) MemoryCache.Companion.get("cached_time_statistics");
    // With nothing cached under the key there is nothing to draw, so the activity closes.
    if (statistics == null) {
      finish();
      return;
    }

    DateFilter dateFilter = getIntent().getParcelableExtra("extra_date_filter");
    if (dateFilter == null) {
      // Falls back to a month filter when the Intent carries none.
      dateFilter = DateFilter.newMonthFilter();
    }

    if (statistics.monthStatistics != null) {
      showYearBars(statistics.monthStatistics);
    } else {
      showDayStatistics(statistics, dateFilter);
    }
  }

  private void showDayStatistics(BillStatistics statistics, DateFilter dateFilter) {
    // Without day statistics nothing is drawn, and the activity stays open.
    if (statistics.dayStatistics == null) {
      return;
    }
    if (yearStatView != null) {
      yearStatView.setVisibility(View.GONE);
    }
    if (dayStatView == null) {
      ViewStub viewStub = fview(R.id.act_statistics_day_stat);
      dayStatView = viewStub.inflate();
    }
    dayStatView.setVisibility(View.VISIBLE);
    LineChart chart = dayStatView.findViewById(R.id.item_combined_chart);
    // The panel gets null for its first and last arguments; only the chart, the three-way switch
    // and the gap view are supplied.
    StatisticsChartPanel chartPanel = new StatisticsChartPanel(null, chart, (Switch3Button) dayStatView.findViewById(R.id.stat_data_switch_3), dayStatView.findViewById(R.id.item_stat_middle_gap), null);
    chartPanel.setStatistics(statistics);
    chartPanel.showData(dateFilter, 0, true, true);
  }

}

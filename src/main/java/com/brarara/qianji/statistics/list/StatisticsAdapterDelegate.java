/*
 * Lays out the statistics list as up to three sections, in this order: a pie-chart header followed
 * by category rows, a month title followed by month summary rows, and a day subtitle followed by
 * day rows. View types are layout resource ids. Each decision on type or binding first converts
 * the adapter position to a list position. It then compares that with section starts computed from
 * the current list sizes, so switching income/spend or the daily-list flag moves every later
 * position. Positions after all sections become a trailing blank row or a pie-entry row.
 */
package com.brarara.qianji.statistics.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.statistics.bill.bean.MonthStat;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.empty.ItemHolder;

import java.util.List;

public class StatisticsAdapterDelegate {
  /**
   * Section numbers also serve as indexes into the lists passed to getItemOffset, so their order
   * is the on-screen order.
   */
  private static final int SECTION_CATEGORY = 0;
  private static final int SECTION_MONTH = 1;
  private static final int SECTION_DAY = 2;

  private BillStatistics statistics;
  // 1 shows income categories, 0 shows spend categories
  private int categoryType;

  private StatisticsAdapter.OnStatisticsItemListener listener;

  private BaseListAdapter adapter;

  public StatisticsAdapterDelegate(BaseListAdapter adapter,
      BillStatistics statistics) {
    this.adapter = adapter;
    this.statistics = statistics;
  }

  /**
   * Forwards row clicks to listener, which must be set through setOnStatisticsItemListener before
   * any row is clicked.
   */
  private StatisticsAdapter.OnStatisticsItemListener forwardingListener = new StatisticsAdapter.OnStatisticsItemListener() {
    @Override
    public void onCategoryClickListener(View view, CategoryStat stat, int categoryType) {
      listener.onCategoryClickListener(view, stat, categoryType);
    }

    @Override
    public void onDayClickListener(View view, long billDay, int categoryType) {
      listener.onDayClickListener(view, billDay, categoryType);
    }
  };

  /**
   * Switching income/spend changes the number of category rows and every later section start, so
   * the whole list is refreshed rather than a range.
   */
  private PieChartViewHolder.OnSwitchCategoryTypeListener switchListener = new PieChartViewHolder.OnSwitchCategoryTypeListener() {
    @Override
    public void onSwitchCategoryType(int currentCategoryType) {
      updateCategoryType(currentCategoryType);
      adapter.notifyDataSetChanged();
    }
  };

  /**
   * All section math uses positions inside the data list, as given by
   * BaseListAdapter.getPosOfList, not raw adapter positions.
   */
  private int toListPosition(int position) {
    return adapter.getPosOfList(position);
  }

  private boolean isStatHeader(int position) {
    return getSectionStart(SECTION_CATEGORY) == toListPosition(position);
  }

  private boolean isDayHeader(int position) {
    return getSectionStart(SECTION_DAY) == toListPosition(position);
  }

  /**
   * Unlike the section checks, this compares the raw adapter position with the adapter's full item
   * count.
   */
  private boolean isLastItem(int position) {
    return position == adapter.getItemCount() - 1;
  }

  private boolean isMonthHeader(int position) {
    return getSectionStart(SECTION_MONTH) == toListPosition(position);
  }

  /**
   * Statistics holding only one kind of category force that kind. The requested type is used only
   * when both kinds exist or statistics is null.
   */
  private void updateCategoryType(int categoryType) {
    if (statistics != null && statistics.onlyIncomeCates()) {
      this.categoryType = 1;
    } else if (statistics != null && statistics.onlySpendCates()) {
      this.categoryType = 0;
    } else {
      this.categoryType = categoryType;
    }
  }

  public void bindViewHolder(RecyclerView.ViewHolder h, int position) {
    boolean b;
    int itemViewType = getOtherItemViewType(position);
    switch (itemViewType) {
      // The pie header receives switchListener, whose callback updates categoryType and redraws
      // the list.
      case R.layout.item_stat_pie_chart: {
        PieChartViewHolder pieChartViewHolder = (PieChartViewHolder) h;
        pieChartViewHolder.bind(categoryType, statistics, switchListener);
        break;
      }
      // getMonthItem picks the month by its offset within the month section.
      case R.layout.item_stat_month_subtitle: {
        SummaryViewHolder summaryViewHolder = (SummaryViewHolder) h;
        summaryViewHolder.bind(getMonthItem(position));
        break;
      }
      case R.layout.item_stat_day_subtitle: {
        DaySubtitleViewHolder subtitleViewHolder = (DaySubtitleViewHolder) h;
        subtitleViewHolder.bind(statistics);
        break;
      }
      // The row index comes from the category section offset. The last row is flagged, and the
      // matching income or spend total is passed along with the stat.
      case R.layout.item_stat_category: {
        CategoryStatViewHolder statViewHolder = (CategoryStatViewHolder) h;
        int headerOffset = getSectionOffset(SECTION_CATEGORY, position);
        CategoryStat stat;
        double total;
        if (categoryType == 1) {
          stat = statistics.incomeCategoryStatistics.get(headerOffset);
          b = headerOffset == statistics.incomeCategoryStatistics.size() - 1;
          total = statistics.getTotalIncome();
        } else {
          stat = statistics.spendCategoryStatistics.get(headerOffset);
          b = headerOffset == statistics.spendCategoryStatistics.size() - 1;
          total = statistics.getTotalSpend();
        }
        statViewHolder.bind(headerOffset, b, false, stat, total, forwardingListener);
        break;
      }
      // Day rows index dayStatistics the same way and flag the final day.
      case R.layout.item_stat_day: {
        DayStatViewHolder dayViewHolder = (DayStatViewHolder) h;
        int headerOffset = getSectionOffset(SECTION_DAY, position);
        dayViewHolder.bind(statistics.dayStatistics.get(headerOffset)
            , headerOffset == statistics.dayStatistics.size() - 1,
            forwardingListener);
        break;
      }
    }
  }

  public int getCategoryStatIndex(int position) {
    return getSectionOffset(SECTION_CATEGORY, position);
  }

  /**
   * Headers are tested before section bodies because isInSection also accepts offset 0, the
   * header's own position. This reads statistics with no null check and relies on getItemCount
   * being 0 when statistics is null.
   */
  public int getOtherItemViewType(int position) {
    if (isStatHeader(position)) {
      return R.layout.item_stat_pie_chart;
    }
    if (isMonthHeader(position)) {
      return R.layout.item_stat_month_title;
    }
    if (isDayHeader(position)) {
      return R.layout.item_stat_day_subtitle;
    }
    // With 3 category, 2 month and 4 day items, list position 0 is the pie chart, 1-3 are
    // categories, 4 is the month title, 5-6 are months, 7 is the day subtitle and 8-11 are days.
    if (isInSection(position, SECTION_MONTH, statistics.monthStatistics)) {
      return R.layout.item_stat_month_subtitle;
    }

    if (isInSection(position, SECTION_DAY,
        statistics.dayStatistics)) {
      return R.layout.item_stat_day;
    }

    if (isInSection(position, SECTION_CATEGORY,
        categoryType == 1 ? statistics.incomeCategoryStatistics
            : statistics.spendCategoryStatistics)) {
      return R.layout.item_stat_category;
    }
    // A position outside every section becomes a blank item when it is last, and a pie-entry
    // layout otherwise.
    if (isLastItem(position)) {
      return R.layout.item_keep_blank;
    }
    return R.layout.item_stat_pie_entry;
  }

  public void setOnStatisticsItemListener(StatisticsAdapter.OnStatisticsItemListener onStatisticsItemListener) {
    listener = onStatisticsItemListener;
  }

  /**
   * New statistics reset the type to spend unless only income categories exist, then refresh
   * everything.
   */
  public void setStatistics(BillStatistics statistics) {
    this.statistics = statistics;
    resetCategoryType();
    adapter.notifyDataSetChanged();
  }

  private MonthStat getMonthItem(int position) {
    int index = getSectionOffset(SECTION_MONTH, position);
    return statistics.monthStatistics.get(index);
  }

  /**
   * The count comes from BillStatistics for the current type, so it changes whenever categoryType
   * does.
   */
  int getItemCount() {
    return statistics != null ? statistics.getTotalItemCount(categoryType) : 0;
  }

  private void resetCategoryType() {
    updateCategoryType(0);
  }

  /**
   * Silences lint about passing the int view type where a layout resource id is expected.
   */
  @SuppressLint("ResourceType")
  BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
    // The view type is itself a layout id, so it is inflated directly. Types without a case here,
    // such as item_stat_pie_entry, get a plain ItemHolder.
    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    switch (viewType) {
      case R.layout.item_stat_pie_chart:
        return new PieChartViewHolder(view);
      case R.layout.item_stat_month_subtitle:
        return new SummaryViewHolder(view);
      case R.layout.item_stat_month_title:
        return new PlaceholderViewHolder(view);
      case R.layout.item_stat_day_subtitle:
        return new DaySubtitleViewHolder(view);
      case R.layout.item_stat_category:
        return new CategoryStatViewHolder(view);
      case R.layout.item_stat_day:
        return new DayStatViewHolder(view);
      case R.layout.item_keep_blank:
        return new ItemHolder(view);
    }
    return new ItemHolder(view);
  }

  /**
   * Zero-based item index within a section: list position minus header position minus one. For
   * example, list position 5 in a month section starting at 4 gives 0.
   */
  private int getSectionOffset(int section, int position) {
    return toListPosition(position) - getSectionStart(section) - 1;
  }

  private int getSectionStart(int section) {
    // Without the daily list the day list is not passed, so SECTION_DAY indexes past the lists,
    // gets NO_POSITION, and day rows never appear.
    if (statistics.showDailyBillList()) {
      return getItemOffset(section, categoryType == 1
              ? statistics.incomeCategoryStatistics : statistics.spendCategoryStatistics,
          statistics.monthStatistics, statistics.dayStatistics);
    }
    return getItemOffset(section, categoryType == 1
            ? statistics.incomeCategoryStatistics : statistics.spendCategoryStatistics,
        statistics.monthStatistics);
  }

  // True when the position lies between the section's header and its last item
  private boolean isInSection(int position, int section, List list) {
    int listPosition = toListPosition(position);
    int sectionStart = getSectionStart(section);
    // A missing or empty section has start NO_POSITION and owns no positions.
    if (sectionStart < 0) {
      return false;
    }
    int offset = listPosition - sectionStart;
    // Offsets 0 through size cover the header and each item.
    return offset >= 0 && offset <= list.size();
  }

  // Position of a section's header: every earlier non-empty list adds its items plus one header
  private int getItemOffset(int section, List... lists) {
    // A null or empty target list, or a section beyond the lists given, has no header.
    if (lists == null || section >= lists.length
        || (lists[section] == null || lists[section].isEmpty())) {
      return RecyclerView.NO_POSITION;
    }

    // Starts at -1 so the final +1 puts the first non-empty section at 0. With lists of 3 and 2
    // items, section 1 gets -1+4+1 = 4 and section 2 gets -1+4+3+1 = 7.
    int count = RecyclerView.NO_POSITION;
    for (int i = 0; i < lists.length; i++) {
      if (i >= section) break;
      // Empty earlier lists add neither rows nor a header.
      if (lists[i] != null && !lists[i].isEmpty()) {
        count += lists[i].size() + 1;
      }
    }
    return count + 1;
  }
}

/*
 * Supplies titles and an indicator for a horizontal year/month tab strip, newest first, built once
 * from the current date. Each year heading is followed by its months in descending order. Tapping
 * a title reports its YearMonthItem, index and visible count to the optional listener.
 * getIndexOfFilter maps a DateFilter back to a tab index.
 */
package com.brarara.qianji.widget.yearmonth;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import app.device.vendor.DimenUtils;
import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import java.util.ArrayList;
import java.util.Calendar;

import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.filter.filters.DateFilter;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public final class YearMonthPagerAdapter
extends CommonNavigatorAdapter
{
 /**
  * May be null, as the no-argument constructor passes; clicks then do nothing.
  */
 private OnYearMonthSelectedListener callback;

 private ArrayList<YearMonthItem> titleList;
 private int totalCount;

  public YearMonthPagerAdapter(OnYearMonthSelectedListener callback) {
    this.callback = callback;
    this.titleList = new ArrayList();

    Calendar calendar = Calendar.getInstance();
    int curYear = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
    int curMonth = calendar.get(Calendar.MONTH) + 1;

    int diff = 16;
    int month;

    month = curMonth;
    // only the first totalCount titles are shown
    this.totalCount = month + 195 + 1;

    for (int i = 0; i <= diff; i++)
    {
      int y = curYear - i;

      this.titleList.add(new YearMonthItem(y, -1));

      //加上年
            int m = 12;
      // Only the current year stops at the current month, so no future months are listed.
      if (y == curYear) {
                m = month;
      }
      for (int k = m; k >= 1; k--)
      {
        this.titleList.add(new YearMonthItem(y, k));
      }
    }
  }

  public YearMonthPagerAdapter() {
    this(null);
  }

  @Override
  public int getCount()
  {
    return this.totalCount;
  }

  @Override
  public IPagerIndicator getIndicator(Context context)
  {
    WrapPagerIndicator indicator = new WrapPagerIndicator(context);
    indicator.setFillColor(FunctionUtils.getColor(R.color.year_month_indicator_fill));
    indicator.setHorizontalPadding(DimenUtils.getDimen(R.dimen.year_month_indicator_padding_h));
    indicator.setVerticalPadding(DimenUtils.getDimen(R.dimen.year_month_indicator_padding_v));
    return indicator;
  }

  @Override
  public IPagerTitleView getTitleView(Context context, final int index)
  {
            SimplePagerTitleView titleView = new SimplePagerTitleView(context);
            final YearMonthItem item = this.titleList.get(index);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    // Year headings get larger text in the accent color and months smaller text in the description
    // color; both switch to the accent color when selected.
    if (item.isYear())
    {
      titleView.setText(context.getString(R.string.year_month_title_year, new Object[] { Integer.valueOf(item.getYear()) }));
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
      titleView.setNormalColor(ThemeColors.getColorAccent(context));
    }
    else
    {
      titleView.setText(context.getString(R.string.year_month_title_month, new Object[] { Integer.valueOf(item.getMonth()) }));
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
      titleView.setNormalColor(ThemeColors.getDescColor(context));
    }
        titleView.setSelectedColor(ThemeColors.getColorAccent(context));
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        OnYearMonthSelectedListener listener = callback;
        if (listener != null) {
          // totalCount is passed along so the listener knows how many tabs are visible.
          listener.onSelected(item, index, totalCount);
        }
      }
    });
            int horizontalPadding = DimenUtils.getDimen(R.dimen.year_month_title_padding_h);
            int verticalPadding = DimenUtils.getDimen(R.dimen.year_month_title_padding_v);
    titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    return titleView;
  }

  /**
   * The index of the entry for the filter's year or month, or -1 when the filter is neither or
   * lies outside the list.
   */
  public int getIndexOfFilter(DateFilter filter) {
    // A year filter matches the heading entry, whose month is -1. The search stops at totalCount,
    // so months of the hidden oldest year also give -1.
    int month = filter.isYearFilter() ? -1 : filter.getMonth();
    for (int i = 0; i < this.totalCount; i++) {
      YearMonthItem item = this.titleList.get(i);
      if ((filter.isYearFilter() || filter.isMonthFilter()) && item.getYear() == filter.getYear() && item.getMonth() == month) {
        return i;
      }
    }
    return -1;
  }

  public static abstract interface OnYearMonthSelectedListener {
    public abstract void onSelected(YearMonthItem item, int index, int totalCount);
  }
}

/*
 * Feeds one RecyclerView whose rows are, in order: a calendar header at position 0, a collapsible
 * asset section, the day-grouped bill list, and a placeholder footer at the end. The asset section
 * is a title row plus, when expanded, one row per account. getDataCount, getOtherItemViewType and
 * onBindOtherViewHolder must agree on these offsets. Clicking the asset title flips the expanded
 * flag, which changes the asset row count, and refreshes the whole list. setCurMonth scrolls the
 * calendar header to a month, first scrolling the list to the top when the header isn't bound.
 */
package com.brarara.qianji.ui.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.haibin.calendarview.CalendarView;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.bill.group.BillItem;
import com.brarara.qianji.bill.group.DailyBillList;
import com.brarara.qianji.bill.group.DayBillGroup;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.GroupTitleViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.TotalStatViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import kotlin.jvm.internal.Ref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public final class CalendarAdapter extends BaseListAdapter<BaseViewHolder> {

  /**
   * Calendar markers keyed by string. They are handed to the calendar holder on every bind.
   */
  private final HashMap<String, com.haibin.calendarview.Calendar> schemes;
  private final List<AssetAccount> assetList;
  private final DailyBillList billList;
  private CalendarView.OnMonthChangeListener monthChangeListener;
  private CalendarView.OnCalendarSelectListener selectListener;
  private BillAdapterListener<DayBillGroup> billClickListener;

  private final int year;
  private final int month;
  /**
   * Fixed at 1 for the calendar row; every asset and bill offset is measured from it.
   */
  private final int headerCount;

  /**
   * Starts true. When false, the asset section shrinks to its title row alone.
   */
  private boolean expanded;

  /**
   * Instantiates a new Calendar adapter.
   *
   * @param schemes               日历上的标记
   * @param assetList             资产
   * @param billList              日账单
   * @param monthChangeListener   月变化
   * @param selectListener        选中日期
   * @param billClickListener     账单点击回调
   * @param selectedYearOfPage    选中的年
   * @param selectedMonthOfPage   选中的月
   */
  public CalendarAdapter(HashMap<String, com.haibin.calendarview.Calendar> schemes, List<? extends AssetAccount> assetList,
      DailyBillList billList, CalendarView.OnMonthChangeListener monthChangeListener,
      CalendarView.OnCalendarSelectListener selectListener,
      BillAdapterListener<DayBillGroup> billClickListener, int selectedYearOfPage,
      int selectedMonthOfPage) {
    super(false);
    this.schemes = schemes;
    // Unchecked cast from the wildcard list; the adapter only reads from it.
    this.assetList = (List<AssetAccount>) assetList;
    this.billList = billList;
    this.monthChangeListener = monthChangeListener;
    this.selectListener = selectListener;
    this.billClickListener = billClickListener;
    this.year = selectedYearOfPage;
    this.month = selectedMonthOfPage;
    this.headerCount = 1;
    expanded = true;
  }

  @Override
  public int getDataCount() {
    // Header, asset rows, bill items, then footer. Example: 3 expanded assets (4 rows) and 10 bill
    // items give 1 + 4 + 10 + 1 = 16.
    return countAssetRows() + 1 + billList.count() + 1;
  }

  @Override
  public int getOtherItemViewType(int position) {
    if (position == 0) {
      return R.layout.include_calendar_item;
    }
    // The footer is matched before any index arithmetic, so the bill lookup never receives its
    // position.
    if (position == getDataCount() - 1) {
      return R.layout.include_placeholder_footer;
    }
    int countAssetRows = countAssetRows();
    // With no assets countAssetRows is 0, and position 1 maps straight to bill index 0.
    if (countAssetRows > 0) {
      if (position == headerCount) {
        return R.layout.include_asset_group_title;
      }
      // Example with 2 expanded assets: rows is 3, the title is at 1, the items are at 2 and 3,
      // and bills start at 4.
      if (position < headerCount + countAssetRows) {
        return R.layout.include_asset_item;
      }
    }

    // Group entries use the total-stat layout, and the other entries use the bill line layout.
    BillItem<DayBillGroup> item = billList.getItem(position - countAssetRows - headerCount);
    return item.isGroup() ? R.layout.layout_billlist_total_stat : R.layout.layout_billlist_line;
  }

  @Override
  public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
    // This value includes the header, so it equals the adapter position of the first bill item.
    int countAssetRows = countAssetRows() + headerCount;
    if (baseViewHolder instanceof CalendarViewHolder) {
      CalendarViewHolder holder = (CalendarViewHolder) baseViewHolder;
      holder.bind(schemes);
      holder.getCalendarView().setOnMonthChangeListener(monthChangeListener);
      // Listeners are reattached on every bind, so the fields' current values are applied to the
      // view.
      holder.getCalendarView().setOnCalendarSelectListener(selectListener);
    } else if (baseViewHolder instanceof GroupTitleViewHolder) {
      GroupTitleViewHolder holder = (GroupTitleViewHolder) baseViewHolder;
      holder.bind(FunctionUtils.getString(R.string.assets), expanded);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          // Toggling shifts every later position, so the whole list is rebound rather than a
          // range.
          expanded = !expanded;
          notifyDataSetChanged();
        }
      });
    } else if (baseViewHolder instanceof AssetItemHolder) {
      // Subtracting the header and the title row maps position 2 to index 0.
      final AssetAccount account = assetList.get(position - headerCount - 1);
      AssetItemHolder holder2 = (AssetItemHolder) baseViewHolder;
      holder2.bind(account);
      // Only the last asset row gets the rounded-bottom background.
      if (position == countAssetRows - 1) {
        baseViewHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_normal_round_bottom);
      } else {
        baseViewHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_normal_round);
      }
      baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          AssetDetailAct.start(v.getContext(), account, 0);
        }
      });
    } else if (baseViewHolder instanceof TotalStatViewHolder) {
      TotalStatViewHolder holder3 = (TotalStatViewHolder) baseViewHolder;
      BillItem<DayBillGroup> item = billList.getItem(position - countAssetRows);
      holder3.bind(item.group);
    } else if (baseViewHolder instanceof BillItemViewHolder) {
      final Bill bill = billList.getItem(position - countAssetRows).bill;
      BillItemViewHolder holder4 = (BillItemViewHolder) baseViewHolder;
      holder4.bind(bill, false, false);
      baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (billClickListener != null) {
            // Reports the holder's adapter position at click time, which can differ from the
            // position it was bound at.
            billClickListener.onBillClicked(v, bill, holder4.getAdapterPosition());
          }
        }
      });
    }
  }

  @Override
  public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
    View view = ViewAnimUtils.inflateForHolder(parent, viewType);
    switch (viewType) {
      case R.layout.include_asset_group_title : {
        return new GroupTitleViewHolder(view);
      }
      case R.layout.include_asset_item : {
        return new AssetItemHolder(view);
      }
      case R.layout.layout_billlist_total_stat : {
        return new TotalStatViewHolder(view);
      }
      case R.layout.include_calendar_item : {
        CalendarViewHolder.CompanionHolder companion = CalendarViewHolder.Companion;
        return new CalendarViewHolder(view, year, month);
      }
      case R.layout.include_placeholder_footer : {
        return new SimpleViewHolder(view);
      }
    }
    return new BillItemViewHolder(view);
  }

  /**
   * Returns null unless position 0 is currently attached as a CalendarViewHolder. month is
   * 1-based, hence month - 1. Today's day is clamped to the target month's length: on the 31st,
   * going to a 30-day month selects the 30th.
   */
  private final RecyclerView.ViewHolder scrollToMonth(RecyclerView recyclerView, int year, int month) {
    RecyclerView.ViewHolder findViewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(0);
    if (!(findViewHolderForAdapterPosition instanceof CalendarViewHolder)) {
      findViewHolderForAdapterPosition = null;
    }
    CalendarViewHolder calendarViewHolder = (CalendarViewHolder) findViewHolderForAdapterPosition;
    if (calendarViewHolder != null) {
      int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month - 1); //月份从0开始
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (day > actualMaximum) {
        day = actualMaximum;
      }
      calendarViewHolder.getCalendarView().scrollToCalendar(year, month, day, false);
    }
    return calendarViewHolder;
  }

  /**
   * Returns 0 with no assets, 1 (the title alone) when collapsed, and size + 1 when expanded.
   */
  private final int countAssetRows() {
    int size = 0;
    if (CollectionUtils.notEmpty(assetList)) {
      size = 1;
      if (expanded) {
        size = assetList.size() + 1;
      }
    }
    return size;
  }

  /**
   * Set cur month.
   * 滚动到选定的月
   *
   * @param rv    the rv
   * @param year  the year
   * @param month the month
   */
  public final void setCurMonth(final RecyclerView rv, final int year, final int month) {
    // When the header isn't bound, a one-shot listener waits for the smooth scroll to the top to
    // stop, then retries the month scroll and removes itself.
    if (scrollToMonth(rv, year, month) == null) {
      // The holder lets the anonymous listener refer to itself so it can unregister.
      final Ref.ObjectRef<RecyclerView.OnScrollListener> listenerRef = new Ref.ObjectRef<>();
      listenerRef.element = null;
      listenerRef.element = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          // State 0 is RecyclerView's idle state. The retry's result is not checked.
          if (newState == 0) {
            scrollToMonth(rv, year, month);
            if (listenerRef.element != null) {
              rv.removeOnScrollListener(listenerRef.element);
            }
          }
        }
      };
      rv.addOnScrollListener(listenerRef.element);
      rv.smoothScrollToPosition(0);
    }
  }
}

/*
 * Lets the user set a date range and pick books, then returns them as filters to the calling
 * activity. startForResult packs the caller's filters under EXTRA_BOOK_FILTER, parseInitData takes
 * the BookFilter and DateFilter back out, and onCreate turns the date filter into an explicit
 * range shown on two chips. Books arrive from BookManagePresenterImpl in onGetList, which builds
 * one checkable row per book bound to bookFilter. Submitting from the menu turns whole-month or
 * whole-year ranges into month or year filters and finishes with RESULT_OK, carrying the list
 * under EXTRA_FILTERS.
 */
package com.brarara.qianji.filter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.brarara.qianji.ui.base.BaseActivity;
import app.device.vendor.DateUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookListPresenter;
import com.brarara.qianji.book.manager.BookListView;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.book.manager.BookManagePresenterImpl;
import com.brarara.qianji.book.choose.BookViewHolder;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.filter.filters.BaseFilter;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.view.CommonLoadingLayout;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 账单搜索的时候的过滤功能
 */
public class BillFilterActivity extends BaseActivity2 implements BookListView {

    /**
     * Result key read by the caller. It is set only when at least one filter is returned.
     */
    public static final String EXTRA_FILTERS = "filters";
    /**
     * Input key for the caller's current filters, written by startForResult and read by
     * parseInitData.
     */
    public static final String EXTRA_BOOK_FILTER = "book_filter";
    public static final int REQUEST_CODE = 257;

    private Chip startDateChip;
    private Chip endDateChip;

    /**
     * Starts empty and may be replaced by the caller's filter in parseInitData. onGetList adds the
     * current book while it is still empty.
     */
    private BookFilter bookFilter = new BookFilter();
    /**
     * Null until parseInitData or initDateViews assigns it. The date picker and applyDateRange
     * assume initDateViews has already run.
     */
    private DateFilter dateFilter;
    private BookListPresenter presenter;
    private CommonLoadingLayout loadingLayout;

    /**
     * The picker spans from 15 years before the current year to one year after it, keeping today's
     * month and day, and time entry is off. It opens on the filter's current start or end, or on
     * today if that side is unset. Both the confirm button and the view's own date-set callback
     * pass the picked date to setPickedDate.
     */
    private void showDatePicker(final boolean stratTime) {
        ChooseDateView chooseDateView = (ChooseDateView) LayoutInflater.from(this).inflate(R.layout.layout_time_choose_date, null);
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) + 1);
        chooseDateView.setMaxDate(maxCalendar.getTimeInMillis());
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR) - 16 + 1);
        chooseDateView.setMinDate(minCalendar.getTimeInMillis());
        chooseDateView.setEnableTime(false);
        MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(this)
                .setPositiveButton(R.string.sure, (v,p1) -> {
                    setPickedDate(stratTime, chooseDateView.getYear(), chooseDateView.getMonth(), chooseDateView.getDayOfMonth());
                })
                .setNegativeButton(R.string.cancel, null);
        builder.setView(chooseDateView);
        final Dialog dialog = builder.create();
        Calendar currentTime = stratTime ? (dateFilter.getStart() == null ? Calendar.getInstance() : dateFilter.getStart()) : (dateFilter.getEnd() == null ? Calendar.getInstance() : dateFilter.getEnd());
        chooseDateView.setDate(currentTime);
        chooseDateView.setOnDateSetListener((year, monthOfYear, dayOfMonth, hour, minute) -> {
            dialog.dismiss();
            setPickedDate(stratTime, year, monthOfYear, dayOfMonth);
        });

        showDialog(dialog);
    }

    /**
     * Only a non-empty list is attached. With none, parseInitData leaves the defaults in place.
     */
    public static void startForResult(Activity context, ArrayList<BaseFilter> filters) {
        Intent intent = new Intent(context, BillFilterActivity.class);
        if (CollectionUtils.notEmpty(filters))
            intent.putParcelableArrayListExtra(BillFilterActivity.EXTRA_BOOK_FILTER, filters);
        context.startActivityForResult(intent, BillFilterActivity.REQUEST_CODE);
    }

    /**
     * Each chip opens the picker for its own end of the range. After the date filter is settled,
     * the loading layout is found and book loading starts.
     */
    private void initDateViews() {
        startDateChip = fview(R.id.chip_date_start, view -> {
            showDatePicker(true);
        });
        endDateChip = fview(R.id.chip_date_end, view -> {
            showDatePicker(false);
        });
        // The current-month filter is the fallback when the caller passed no date filter.
        if (dateFilter == null) {
            dateFilter = DateFilter.newMonthFilter();
        }
        //转为有明确时间范围的筛选器
        dateFilter = dateFilter.convertToTimeRangeFilter();
        startDateChip.setText(DateUtils.formatDate(dateFilter.getStartInSecond() * 1000L));
        // One second is taken off the end before formatting, so an end exactly at midnight is
        // displayed as the previous day.
        endDateChip.setText(DateUtils.formatDate((dateFilter.getEndInSecond() - 1L) * 1000L));

        loadingLayout = fview(R.id.mainLoadingLayout);
        loadBooks();
    }

    /**
     * Creates and registers the presenter on the first call only, so repeated calls reuse it.
     * Results arrive in onGetList.
     */
    private void loadBooks() {
        if (presenter == null) {
            presenter = new BookManagePresenterImpl(this, false, -1);
            addPresenter(presenter);
        }
        loadingLayout.onLoading();
        presenter.loadList(false);
    }

    /**
     * Refuses to submit while no book is selected. The do-while(false) below is a breakable block:
     * each failed check exits it and leaves the range as it is.
     */
    private void submitFilters() {
        //TODO 当前只要选择了账本过滤，筛选条件必须要有
        if (this.bookFilter != null && this.bookFilter.isEmpty()) {
            ToastUtils.getInstance().showToast(R.string.filter_sub_tip_select_book);
            return;
        }

        ArrayList<BaseFilter> filters = new ArrayList<>();
        //对时间筛选器做一个转换，如果是整年或者整月，直接按年或月来筛选
        if (dateFilter != null && dateFilter.isDateRangeFilter()) {
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(dateFilter.getStartInSecond() * 1000L);
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(dateFilter.getEndInSecond() * 1000L);
            do {
                //不是同年则不再考虑
                if (startTime.get(Calendar.YEAR) != endTime.get(Calendar.YEAR))
                    break;
                if (startTime.get(Calendar.DAY_OF_MONTH) != 1)
                    break;

                //整年统计
                if (startTime.get(Calendar.MONTH) == 0
                        && endTime.get(Calendar.MONTH) == 11
                ) {
                    // The year branch also needs the end on December's last day. Otherwise the
                    // code falls through to the month check, which then fails because the months
                    // differ.
                    if (endTime.getActualMaximum(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH)) {
                        dateFilter.setYearFilter(startTime.get(Calendar.YEAR));
                        break;
                    }
                }
                //整月统计
                if (startTime.get(Calendar.MONTH) != endTime.get(Calendar.MONTH))
                    break;
                if (endTime.getActualMaximum(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH)) {
                    dateFilter.setMonthFilter(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1);
                    break;
                }
            } while (false);
            // The date filter is added whether or not it was converted.
            filters.add(dateFilter);
        }

        if (bookFilter != null) {
            filters.add(bookFilter);
        }
        if (Logger.isEnabled()) {
            Logger.info(BaseActivity.TAG2, "过滤条件是 " + filters);
        }
        Intent data = new Intent();
        // With no filters, the result is still RESULT_OK but carries no EXTRA_FILTERS extra.
        if (!filters.isEmpty()) {
            data.putExtra(EXTRA_FILTERS, filters);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The hint shows only when two or more books are selected.
     */
    private void updateBookFilterVisibility() {
        if (bookFilter.count() > 1) {
            ViewAnimUtils.showView(fview(R.id.mainBookFilterHint));
        } else {
            ViewAnimUtils.hideView(fview(R.id.mainBookFilterHint));
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_bill_filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.filters);
        initDateViews();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_book_filter;
    }

    @Override
    public void onGetList(List<? extends Book> data, boolean hasMore) {
        if (data == null) {
            loadingLayout.onRetry();
            return;
        }
        ViewAnimUtils.goneView(loadingLayout);

        if (CollectionUtils.isEmpty(data)) {
            fview(R.id.mainBooksTitle).setVisibility(View.GONE);
            fview(R.id.mainBookFilterLayout).setVisibility(View.GONE);
            return;
        }
        fview(R.id.mainBooksTitle).setVisibility(View.VISIBLE);
        if (bookFilter.isEmpty()) {
            bookFilter.add(BookManager.getInstance().getCurrentBookId());
        }
        updateBookFilterVisibility();
        LinearLayout layout = fview(R.id.mainBookFilterLayout);
        ViewAnimUtils.showView(layout);
        int exist = layout.getChildCount();
        // Shared by all rows: it toggles the book's id in bookFilter and refreshes the multi-book
        // hint.
        BookViewHolder.Companion.CheckChangeCallback bookChecked = (buttonView, item, isChecked) -> {
            if (isChecked) {
                bookFilter.add(item.getBookId());
            } else {
                bookFilter.remove(item.getBookId());
            }
            updateBookFilterVisibility();
        };

        int index = 0;
        for (Book item : data) {
            // Null entries are skipped without advancing index, so the reused rows stay packed
            // from the top.
            if (item == null) continue;
            if (Logger.isEnabled()) {
                Logger.debug("TEST", "======账本数据 " + item.getBookId() + "  " + item.getName());
            }
            View v;
            if (index < exist) {
                v = layout.getChildAt(index);
            } else {
                v = LayoutInflater.from(this).inflate(R.layout.item_book_for_filter, null);
                layout.addView(v);
            }
            BookViewHolder holder = new BookViewHolder(v, true);
            holder.bind(item, bookChecked, bookFilter.contains(item.getBookId()));
            index++;
        }
        // Example: 5 existing rows and 3 books give remove = 2, and the last two rows are dropped.
        int remove = layout.getChildCount() - data.size();
        if (remove > 0) {
            for (int i = 0; i < remove; i++) {
                layout.removeViewAt(layout.getChildCount() - 1);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Submit finishes the activity with a result, and the click is still passed to the base
        // handler.
        if (item.getItemId() == R.id.action_submit) {
            submitFilters();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_BOOK_FILTER)) {
            ArrayList<BaseFilter> filters = intent.getParcelableArrayListExtra(EXTRA_BOOK_FILTER);
            if (filters != null) {
                for (BaseFilter f : filters) {
                    if (f instanceof BookFilter) {
                        bookFilter = (BookFilter) f;
                    } else if (f instanceof DateFilter) {
                        dateFilter = (DateFilter) f;
                    }
                }
            }
        }
        return super.parseInitData();
    }

    /**
     * Only year, month and day are set, so tmp keeps the current time of day.
     */
    private void setPickedDate(boolean byStart, int year, int month, int date) {
        Calendar tmp = Calendar.getInstance();
        tmp.set(Calendar.YEAR, year);
        tmp.set(Calendar.MONTH, month);
        tmp.set(Calendar.DAY_OF_MONTH, date);
        applyDateRange(byStart, tmp);
    }

    /**
     * A new start must be strictly before the current end, and a new end strictly after the
     * current start, compared in whole seconds. Otherwise a toast appears and nothing changes, so
     * a start equal to the end is rejected.
     */
    private void applyDateRange(boolean byStart, Calendar tmp) {
        if (byStart) {
            if (tmp.getTimeInMillis() / 1000 >= dateFilter.getEndInSecond()) {
                ToastUtils.getInstance().showToast(R.string.x_filter_time_tips);
                return;
            }
            dateFilter.setTimeRangeFilter(tmp, dateFilter.getEnd());
            startDateChip.setText(DateUtils.formatDate(dateFilter.getStartInSecond() * 1000L));
        } else {
            if (dateFilter.getStartInSecond() >= tmp.getTimeInMillis() / 1000) {
                ToastUtils.getInstance().showToast(R.string.x_filter_time_tips);
                return;
            }
            dateFilter.setTimeRangeFilter(dateFilter.getStart(), tmp);
            endDateChip.setText(DateUtils.formatDate(dateFilter.getEndInSecond() * 1000L));
        }
    }

}

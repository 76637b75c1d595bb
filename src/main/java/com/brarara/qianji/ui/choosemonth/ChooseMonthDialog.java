/*
 * Shows a dialog for picking a date range by month, quarter, year or all time, and keeps the
 * current choice in one DateFilter that each panel replaces when the user taps. show() builds the
 * dialog once through buildDialog(), which inflates the layout and finds the four RecyclerViews.
 * It then calls updatePanel() to pick a panel and updateViews() to set up the book-range controls.
 * In editable mode the panel follows the current book's config, and applyBookRange() changes that
 * config and sets configChanged so that saveBookRange() saves it locally and sends it to the
 * server. A local broadcast receiver lives only while the dialog is showing.
 */
package com.brarara.qianji.ui.choosemonth;

import com.brarara.qianji.book.manager.BookManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.book.submit.BookSubmitAct;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.BookConfig;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.book.api.BookApi;

import com.brarara.qianji.app.account.AccountManager;

import com.brarara.qianji.ui.monthpicker.MonthPickerAdapter;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;

import picker.QuarterAdapter;
import picker.YearAdapter;

import app.volley.VolleyManager;

public class ChooseMonthDialog {
    public Context context;
    /**
     * Null until buildDialog() runs; every findViewById-based method depends on it.
     */
    public View dialogView;
    /**
     * Non-null only between onShow and onDismiss/onCancel.
     */
    public BaseActionReceiver actionReceiver;
    /**
     * Created lazily by show(); hide() tolerates it still being null.
     */
    public AlertDialog dialog;

    // 记录账本日期范围是否改变了
    public boolean configChanged = false;
    /**
     * Assigned only by showMonthPanel(); onYearItemSelected() dereferences it, so it relies on the
     * month panel having been built.
     */
    public MonthPickerAdapter monthAdapter;

    /**
     * The current selection; code never mutates it but swaps in a new DateFilter on each choice.
     */
    public DateFilter dateFilter;
    /**
     * Both flags are read while the dialog is built, so setParams() must run before the first
     * show().
     */
    public boolean showManageEntry = false;
    public boolean editable = false;
    public boolean allowFutureYears = true;// 是否允许选择比当前年份晚的年份
    /**
     * Zero or less means no cap; otherwise buildYearItems() leaves out years above it.
     */
    public int maxYear = 0;

    /**
     * The vertical year column beside the month grid, scrolled by SpeedyLinearLayoutManager.
     */
    public RecyclerView yearList;
    public RecyclerView yearGrid;
    public RecyclerView monthGrid;
    public RecyclerView quarterGrid;
    public DateChooseListener chooseListener;

    /**
     * Years from 1970 to now; buildYearItems() loops one more time than this, so its list ends at
     * exactly 1970.
     */
    public static int getMaxYearCount() {
        return Calendar.getInstance().get(Calendar.YEAR) - 1970;
    }

    /**
     * Receives the whole filter on each pick and again on confirm.
     */
    public static interface DateChooseListener {
        void onChoose(DateFilter dateFilter);
    }

    public ChooseMonthDialog(Context context) {
        this.context = context;
        this.dateFilter = DateFilter.newMonthFilter();
    }

    /**
     * A null filter falls back to a month filter, as in the one-argument constructor.
     */
    public ChooseMonthDialog(Context context, DateFilter dateFilter) {
        this.context = context;
        this.dateFilter = dateFilter;
        if (this.dateFilter == null) {
            this.dateFilter = DateFilter.newMonthFilter();
        }
    }

    /**
     * 确定
     *
     * @param v
     */
    public final void onConfirm(View v) {
        if (this.chooseListener != null) {
            this.chooseListener.onChoose(this.dateFilter);
        }
        saveBookRange();
    }

    /**
     * 选择季度事件
     *
     * @param v
     * @param quarter
     */
    public final void onQuarterChosen(View v, int quarter) {
        // Keeps the year of the current filter, which showQuarterPanel() has already made a
        // quarter filter.
        this.dateFilter = DateFilter.newQuarterFilter(this.dateFilter.getYear(), quarter);
        notifyChooseListener();
    }

    /**
     * 选择了年
     *
     * @param year
     * @param v
     * @param previousPosition
     * @param position
     */
    public final void onYearChosen(int year, View v, int previousPosition, int position) {
        // Unlike a quarter pick, a year pick also tries to save the book range.
        this.dateFilter = DateFilter.newYearFilter(year);
        notifyChooseListener();
        saveBookRange();
    }

    /**
     * 更新显示的面板
     */
    public final void updatePanel() {
        if (this.editable) {
            Book book = BookManager.getInstance().getCurrentBook();
            BookConfig config = book.getConfig();
            if (config == null) {
                showMonthPanel();
            } else if (config.isQuarter()) {
                showQuarterPanel();
            } else if (config.isYear()) {
                showYearPanel();
            } else if (config.isAll()) {
                showAllPanel();
            } else {
                showMonthPanel();
            }
        } else {
            if (this.dateFilter.isQuarter()) {
                showQuarterPanel();
            } else if (this.dateFilter.isYearFilter()) {
                showYearPanel();
            } else if (this.dateFilter.isAllTime()) {
                showAllPanel();
            } else {
                showMonthPanel();
            }
        }
    }

    /**
     * 更新界面上的账本范围显示和编辑
     */
    public final void updateViews() {
        View rangeBtn = dialogView.findViewById(R.id.book_range_btn);
        View rangeLyAll = dialogView.findViewById(R.id.range_lay_all);
        View rangeLySkip = dialogView.findViewById(R.id.range_lay_skip);
        View rangeEdit = dialogView.findViewById(R.id.book_range_edit);
        if (!this.editable) {
            rangeBtn.setVisibility(View.GONE);
            rangeLyAll.setVisibility(View.GONE);
            rangeLySkip.setVisibility(View.GONE);
            rangeEdit.setVisibility(View.GONE);
            return;
        }
        rangeBtn.setVisibility(View.VISIBLE);
        // Each click changes the book's range through applyBookRange().
        rangeBtn.setOnClickListener(ChooseMonthDialog.this::onRangeClick);
        Book book = BookManager.getInstance().getCurrentBook();
        BookConfig config = book.getConfig();
        //设置月份范围显示
        TextView rangeView = dialogView.findViewById(R.id.book_range);
        if (config != null) {
            if (config.isCustomMonth()) {
                rangeView.setText(R.string.book_range_skip);
                rangeLySkip.setVisibility(View.GONE);
                rangeLyAll.setVisibility(View.GONE);
            } else if (config.isQuarter()) {
                rangeView.setText(R.string.book_range_quarter);
                rangeLySkip.setVisibility(View.GONE);
                rangeLyAll.setVisibility(View.GONE);
            } else if (config.isYear()) {
                rangeView.setText(R.string.book_range_year);
                rangeLySkip.setVisibility(View.GONE);
                rangeLyAll.setVisibility(View.GONE);
            } else if (config.isAll()) {
                rangeView.setText(R.string.book_manage_range_all);
                rangeLySkip.setVisibility(View.VISIBLE);
                rangeLyAll.setVisibility(View.VISIBLE);
                rangeLySkip.setOnClickListener(ChooseMonthDialog.this::onConfirm);
            } else {
                rangeView.setText(R.string.book_range_skip);
                rangeLySkip.setVisibility(View.GONE);
                rangeLyAll.setVisibility(View.GONE);
            }
        } else {
            rangeView.setText(R.string.book_range_skip);
            rangeLySkip.setVisibility(View.GONE);
            rangeLyAll.setVisibility(View.GONE);
        }
        // The edit entry is shown for a null, normal-month or custom-month config and hidden for
        // year, quarter and all.
        if (config != null && !config.isNormalMonth() && !config.isCustomMonth()) {
            rangeEdit.setVisibility(View.GONE);
        } else {
            rangeEdit.setVisibility(View.VISIBLE);
            rangeEdit.setOnClickListener(v -> BookSubmitAct.Companion.start(v.getContext(), BookManager.getInstance().getCurrentBook()));
            if (config != null && config.isCustomMonth()) {
                TextView edit = dialogView.findViewById(R.id.book_range_edit_txt);
                // The month is passed zero-based: a filter month of 3 goes in as 2.
                edit.setText(BookConfig.getRangeDisplay(config, dateFilter.getYear(), dateFilter.getMonth() - 1));
            }
        }
    }

    /**
     * 保存账本时间范围设置
     */
    public final void saveBookRange() {
        // Both flags are required, so a non-editable dialog never writes the book.
        if (!this.configChanged || !this.editable) {
            return;
        }
        Book book = BookManager.getInstance().getCurrentBook();
        // Saved locally first, then sent as a JSON object whose only property is "range".
        BookManager.getInstance().save(book);
        JsonObject json = new JsonObject();
        json.addProperty("range", book.getRange());
        // The request is tagged with this dialog's hashCode.
        VolleyManager.runRequest(new BookApi().saveConfig(AccountManager.getInstance().getLoginUserID(), book.getBookId(), json, null), this.hashCode());
    }

    /**
     * 选择全部时间
     */
    public final void showAllPanel() {
        // An existing all-time filter is kept as is.
        if (!this.dateFilter.isAllTime()) {
            this.dateFilter = DateFilter.newAllFilter();
        }
        this.dialogView.findViewById(R.id.grid_lay_year).setVisibility(View.GONE);
        this.yearGrid.setVisibility(View.GONE);
        this.quarterGrid.setVisibility(View.GONE);
    }

    /**
     * 选择月份
     */
    public final void showMonthPanel() {

        // An existing month filter is kept, so reopening the panel keeps the chosen month.
        if (!this.dateFilter.isMonthFilter()) {
            this.dateFilter = DateFilter.newMonthFilter();
        }

        this.dialogView.findViewById(R.id.grid_lay_year).setVisibility(View.VISIBLE);
        this.yearGrid.setVisibility(View.GONE);
        this.quarterGrid.setVisibility(View.GONE);

        // The year list and month adapter are rebuilt on every call, which also replaces
        // monthAdapter.
        initYearList();

        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
        this.monthGrid.setLayoutManager(layoutManager);
        // MonthPickerAdapter takes a zero-based month, hence getMonth() - 1.
        this.monthAdapter = new MonthPickerAdapter(this.context, false, this.dateFilter.getYear(), this.dateFilter.getMonth() - 1);
        this.monthGrid.setAdapter(this.monthAdapter);
        this.monthAdapter.setOnMonthChoosedListener(new MonthPickerAdapter.OnMonthChoosedListener() {
            @Override
            public void onYearChoosed(int year) {
                // A year change here keeps the month and does not notify the listener.
                dateFilter = DateFilter.newMonthFilter(year, dateFilter.getMonth());
            }

            @Override
            public void onMonthChoosed(int month) {
                // The adapter reports months zero-based, so a tap on index 0 becomes month 1.
                dateFilter = DateFilter.newMonthFilter(dateFilter.getYear(), month + 1);
                notifyChooseListener();
                saveBookRange();
            }
        });
    }

    /**
     * 显示季度选择
     */
    public final void showQuarterPanel() {
        if (!this.dateFilter.isQuarter()) {
            // Calendar.MONTH is zero-based: month index 7 gives 7 / 3 + 1 = quarter 3.
            Calendar now = Calendar.getInstance();
            int q = now.get(Calendar.MONTH) / 3 + 1;
            this.dateFilter = DateFilter.newQuarterFilter(now.get(Calendar.YEAR), q);
        }

        this.dialogView.findViewById(R.id.grid_lay_year).setVisibility(View.GONE);
        this.yearGrid.setVisibility(View.GONE);
        this.quarterGrid.setVisibility(View.VISIBLE);

        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
        // Every cell spans one column, giving two quarters per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        this.quarterGrid.setLayoutManager(layoutManager);
        String[] quarters = this.dialogView.getContext().getResources().getStringArray(R.array.quarter_options);
        // The adapter takes a zero-based selected index, while dateFilter.quarter is one-based.
        QuarterAdapter adapter = new QuarterAdapter(quarters, dateFilter.quarter - 1, (v, quarter) -> onQuarterChosen(v, quarter));
        this.quarterGrid.setAdapter(adapter);
    }

    /**
     * 显示年选择
     */
    public final void showYearPanel() {
        if (!this.dateFilter.isYearFilter()) {
            // With no year filter, the current calendar year is preselected.
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            this.dateFilter = DateFilter.newYearFilter(curYear);
        }

        this.dialogView.findViewById(R.id.grid_lay_year).setVisibility(View.GONE);
        this.yearGrid.setVisibility(View.VISIBLE);
        this.quarterGrid.setVisibility(View.GONE);

        // First is the list of years, newest first; second is the index to highlight.
        Pair<List<Integer>, Integer> pair = buildYearItems();

        // Every cell spans one column, giving three years per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        this.yearGrid.setLayoutManager(layoutManager);
        this.yearGrid.setAdapter(new YearAdapter(pair.getFirst(), pair.getSecond(), (selYear, v, previousPosition, position) -> onYearChosen(selYear, v, previousPosition, position)));
    }

    /**
     * 年份列表选中事件
     *
     * @param pair
     * @param selYear
     * @param v
     * @param previousPosition
     * @param position
     */
    public final void onYearItemSelected(Pair<List<Integer>, Integer> pair, int selYear, View v, int previousPosition, int position) {
        if (dateFilter.getYear() != selYear) {
            dateFilter = DateFilter.newMonthFilter(selYear, dateFilter.getMonth());
            monthAdapter.setYear(selYear);
        }
        if (position < previousPosition) {
            if (position > 0) {
                yearList.smoothScrollToPosition(position - 1);
            }
        } else {
            // pair is the list the adapter was built from, so its size bounds the scroll.
            if (position < pair.getFirst().size() - 1) {
                yearList.smoothScrollToPosition(position + 1);
            }
        }
    }

    /**
     * 点击了账本范围按钮
     *
     * @param v
     */
    public final void onRangeClick(View v) {
        applyBookRange();
    }

    /**
     * 切换账本的时间范围
     */
    public final void applyBookRange() {
        Book book = BookManager.getInstance().getCurrentBook();
        BookConfig config = book.getConfig();
        String range = null;
        if (config != null && !config.isCustomMonth() && !config.isNormalMonth()) {
            if (config.isYear()) {
                range = BookConfig.buildAllValue();
            } else if (config.isAll()) {
                range = BookConfig.buildRangeValue(1);
            }
        } else {
            range = BookConfig.buildYearValue();
        }
        // The range is computed before a missing config is created, so a null config takes the
        // year value.
        if (config == null) {
            config = new BookConfig();
        }
        config.setRangeValue(range);
        book.setConfig(config);
        this.configChanged = true;
        updatePanel();
        updateViews();
    }

    /**
     * 隐藏对话框
     */
    public void hide() {
        if (this.dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * 生成对话框
     */
    public final void buildDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.context);
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_choose_month, null);
        builder.setView(this.dialogView);

        if (this.showManageEntry) {
            View jumpManage = this.dialogView.findViewById(R.id.jump_manage);
            jumpManage.setVisibility(View.VISIBLE);
            jumpManage.setOnClickListener(v -> BookManageAct.Companion.start(v.getContext(), true));
            ((TextView) this.dialogView.findViewById(R.id.current_book_name)).setText(BookManager.getInstance().getCurrentBook().getName());
        }
        this.yearList = this.dialogView.findViewById(R.id.year_list);
        this.yearGrid = this.dialogView.findViewById(R.id.rv_year_grid);
        this.quarterGrid = this.dialogView.findViewById(R.id.rv_quarter_grid);
        this.monthGrid = this.dialogView.findViewById(R.id.rv_days);

        // 设置边栏范围选择
        updatePanel();
        // Runs after updatePanel() so that the custom-month text uses the filter the panel may
        // have just replaced.
        updateViews();

        this.dialog = builder.setCancelable(true).create();
        // Dismiss and cancel both go to onDialogDismissed(), which removes the broadcast receiver.
        this.dialog.setOnDismissListener(ChooseMonthDialog.this::onDismiss);
        this.dialog.setOnCancelListener(ChooseMonthDialog.this::onCancel);
        this.dialog.setOnShowListener(ChooseMonthDialog.this::onShow);
    }

    /**
     * Does not call updatePanel(), so the visible panel stays the same; only an existing month
     * adapter is redrawn.
     */
    public void setDateFilter(DateFilter dateFilter) {
        this.dateFilter = dateFilter;
        if (this.monthAdapter != null) {
            this.monthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置是否显示管理入口并且允许编辑
     *
     * @param showManageEntry
     * @param editable
     */
    public void setParams(boolean showManageEntry, boolean editable) {
        this.showManageEntry = showManageEntry;
        this.editable = editable;
    }

    /**
     * Affects only year lists built afterwards.
     */
    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    /**
     * Builds once, so later changes to the params or maxYear do not rebuild an existing dialog.
     */
    public void show() {
        if (this.dialog == null) {
            buildDialog();
        }
        if (!dialog.isShowing()) {
            this.dialog.show();
        }
    }

    /**
     * 选择年份面板
     */
    public final void initYearList() {
        final Pair<List<Integer>, Integer> pair = buildYearItems();
        this.yearList.setLayoutManager(new SpeedyLinearLayoutManager(dialogView.getContext(), RecyclerView.VERTICAL, false));
        this.yearList.setAdapter(new YearAdapter(pair.getFirst(), pair.getSecond(), (selYear, v, previousPosition, position) -> onYearItemSelected(pair, selYear, v, previousPosition, position)));
    }

    /**
     * 生成年份
     *
     * @return
     */
    public final Pair<List<Integer>, Integer> buildYearItems() {
        final int now = Calendar.getInstance().get(Calendar.YEAR);
        int plus = this.allowFutureYears ? 3 : 0;
        int startYear = now + plus;
        int countYears = getMaxYearCount() + plus;
        List<Integer> list = new ArrayList<>();
        int yearCount = 0;
        // Default highlight used when the filter's year is not in the list.
        int selPos = plus;
        for (int i = 0; i <= countYears; i++) {
            if (this.maxYear > 0 && startYear > this.maxYear) {
                // Skipped years still move startYear and are counted, so the loop ends at 1970 and
                // the indices stay shifted correctly.
                startYear--;
                yearCount++;
                continue;
            }

            if (dateFilter.getYear() == startYear) {
                selPos = i - yearCount;
            }

            list.add(Integer.valueOf(startYear));
            startYear--;
        }
        return new Pair<>(list, selPos);
    }

    /**
     * 注册事件
     */
    public final void registerActionReceiver() {
        // Refreshes the range views when the book range is changed elsewhere. The receiver is
        // registered on each show and unregistered on dismiss.
        this.actionReceiver = new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                // Only the range-change action is handled.
                if ("book.changerange".equals(intent.getAction())) {
                    updateViews();
                }
            }
        };
        LocalBroadcast.register(this.actionReceiver, "book.changerange");
    }

    public final void onDismiss(DialogInterface dialog) {
        onDialogDismissed();
    }

    public final void onCancel(DialogInterface dialog) {
        onDialogDismissed();
    }

    public final void onShow(DialogInterface dialogInterface) {
        registerActionReceiver();
    }

    /**
     * Nulling the field lets the next show register a fresh receiver.
     */
    public final void onDialogDismissed() {
        LocalBroadcast.unregister(this.actionReceiver);
        this.actionReceiver = null;
    }

    /**
     * 通告筛选日期改变
     */
    public final void notifyChooseListener() {
        if (this.chooseListener != null) {
            this.chooseListener.onChoose(this.dateFilter);
        }
    }

    public void setOnChoosedListener(DateChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }
}

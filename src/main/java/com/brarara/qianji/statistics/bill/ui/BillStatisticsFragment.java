/*
 * Shows bill statistics for a set of filters (a date filter and a book filter by default) as a
 * pull-to-refresh list whose header holds the summary, the charts and a pie chart. initViews
 * builds the toolbar and the list, fills the filter list and starts a refresh. loadData then picks
 * local repository data or the StatisticsApi; both paths store the result in statistics and call
 * refreshCategorySheet, which pushes it into the adapter and any open sub-category sheet. The
 * month dialog, the filter activity result and bill submit/delete broadcasts all change or reuse
 * filters and then reload. StatHeaderHolder and StatHeaderListener in this package read and write
 * the package-private fields directly.
 */
package com.brarara.qianji.statistics.bill.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.receiver.BaseActionReceiver;
import app.base.core.thread.ThreadUtils;
import app.device.vendor.DateUtils;
import app.log.Logger;
import app.device.vendor.NetworkUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ViewAnimUtils;
import app.net.RequestListener;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.MaterialToolbar;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.billlistsheet.CategoryBillListSheet;
import com.brarara.qianji.bill.billlistsheet.DailyBillListSheet;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.filter.filters.BaseFilter;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.ui.BillFilterActivity;
import com.brarara.qianji.api.statistics.StatisticsApi;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.chart.StatisticsChartPanel;
import com.brarara.qianji.statistics.list.CategoryStatFragment;
import com.brarara.qianji.statistics.list.StatisticsAdapter;
import com.brarara.qianji.statistics.member.PieChartHelper;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.ui.ChooseMonthDialog;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.view.SwitchButton;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillStatisticsFragment extends BaseFragment {

    private MaterialToolbar toolbar;
    private TextView titleView;
    /**
     * Latest result from the database or the API. It is null until the first load finishes and is
     * replaced on every load, so readers such as the full-screen button see whatever was loaded
     * last.
     */
    BillStatistics statistics;
    private SwipeRefreshLayout refreshLayout;
    private PtrRecyclerView recyclerView;
    private StatisticsAdapter statAdapter;
    /**
     * Sub-category sheet opened last; while it is still added, refreshCategorySheet refreshes or
     * dismisses it after each reload.
     */
    private CategoryStatFragment categorySheet;

    private ChooseMonthDialog monthDialog;
    /**
     * Active filters, passed to the repository, the API and the filter activity; replaceDateFilter
     * swaps the first DateFilter rather than adding a second one.
     */
    private ArrayList<BaseFilter> filters = new ArrayList<>();
    /**
     * Set when an API result arrives and cleared by updateCharts, so only the first chart update
     * after an API load sees it as true.
     */
    private boolean dataLoaded = false;
    /**
     * loadData treats a set flag as an expired cache; the month picker clears it before its own
     * refresh.
     */
    private boolean pullRefreshing = false;
    /**
     * These header widgets are assigned by StatHeaderHolder.getItemView when the header is
     * inflated and stay null before that; updateCharts relies on them.
     */
    View headerView;
    LineChart lineChart;
    TextView monthText;
    SwitchButton chartSwitch;
    View fullScreenView;
    StatisticsChartPanel barChartHelper;
    PieChartHelper pieChartHelper;

    @Override
    public int getLayout() {
        return R.layout.activity_statistics;
    }

    /**
     * Empty-state row given to the adapter through setEmptyView; its layout is static, so binding
     * does nothing.
     */
    private EmptyView emptyView = new EmptyView() {
        @Override
        public View getItemView(ViewGroup parent, int viewType) {
            return ViewAnimUtils.inflateForHolder(parent, R.layout.statistics_empty);
        }

        @Override
        public void onBindItemView(View itemView) {
            //do nothing
        }
    };

    /**
     * Returns the first BookFilter in filters, or a new one for the current book when none is
     * present; the fallback is not stored in filters.
     */
    private BookFilter getBookFilter(){
        for (BaseFilter filter : filters) {
            if(filter instanceof BookFilter){
                return (BookFilter)filter;
            }
        }
        return BookFilter.valueOf(BookManager.getInstance().getCurrentBookId());
    }

    /**
     * Returns the first DateFilter in filters. The fallback from newMonthFilter is built fresh on
     * each call and never added, so changes made to it are not kept.
     */
    final DateFilter getDateFilter() {
        for (BaseFilter filter : filters) {
            if (filter instanceof DateFilter) return (DateFilter) filter;
        }
        return DateFilter.newMonthFilter();
    }

    /**
     * Opens the header's breakdown dialogs for StatHeaderListener, which shares this package.
     */
    @Override
    protected void showDialog(android.app.Dialog dialog) {
        super.showDialog(dialog);
    }

    private boolean isYearMode() {
        return getDateFilter().isYearFilter();
    }

    /**
     * Clearing first stops the two menu resources from stacking; more than one filter selects the
     * variant with a reset entry.
     */
    private void updateMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(filters.size() > 1 ? R.menu.menu_filter_statistics_reset : R.menu.menu_filter_statistics);
    }

    private void initRecyclerView() {
        refreshLayout = fview(R.id.refresh_layout);
        recyclerView = fview(R.id.recyclerview);
        recyclerView.bindSwipeRefresh(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads through loadData; the flag is set only afterwards, so it
                // applies to the loadData calls that follow until the month picker clears it.
                loadData();
                pullRefreshing = true;
            }

            @Override
            public void onLoadMore() {
            }
        });
        // On first init statistics is still null here; the adapter gets real data later through
        // setStatistics in refreshCategorySheet.
        statAdapter = new StatisticsAdapter(statistics);
        statAdapter.setHeaderView(headerHolder);
        statAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(statAdapter);
        statAdapter.setOnStatisticsItemListener(new StatisticsAdapter.OnStatisticsItemListener() {
            @Override
            public void onDayClickListener(View view, long dayTimestamp, int statIndex) {
                // A day tap opens that day's bill list for the active book filter, or for the
                // current book when filters hold none.
                DailyBillListSheet.Companion.newInstance(dayTimestamp, getBookFilter()).show(getFragmentManager(), "bill_list_sheet_day");
            }

            @Override
            public void onCategoryClickListener(View view, CategoryStat categoryStat, int statIndex) {
                // A category with sub-entries opens a sheet of those entries; tapping a
                // sub-category there opens its bill list, and day taps inside the sheet are
                // ignored. A category without sub-entries goes straight to its bill list.
                if(categoryStat.hasSubList()){
                    // statIndex is the adapter position; the adapter converts it into the index
                    // passed on to the sheet, which refreshCategorySheet later recomputes from the
                    // data.
                    int catStatIndex = statAdapter.getCategoryStatIndex(statIndex);
                    categorySheet = CategoryStatFragment.Companion.newInstance(categoryStat,catStatIndex,categoryStat.subList);
                    categorySheet.setListener(new StatisticsAdapter.OnStatisticsItemListener() {
                        @Override
                        public void onDayClickListener(View view, long dayTimestamp, int statIndex) {

                        }

                        @Override
                        public void onCategoryClickListener(View view, CategoryStat categoryStat, int statIndex) {
                            showBillList(categoryStat.category);
                        }
                    });
                    categorySheet.show(getFragmentManager(), "cate-stat-sheet");
                }else{
                    Category category = categoryStat.category;
                    showBillList(category);
                }
            }
        });

        // Submitting or deleting a bill reloads from the database with isExpired false, so the API
        // is called only if the local result is empty.
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.free2017.broadcast.bill.submit":
                    case "com.free2017.broadcast.bill.delete":
                        loadDataFromDB(filters, false);
                        break;
                }
            }
        }, "com.free2017.broadcast.bill.delete", "com.free2017.broadcast.bill.submit");
    }

    private StatHeaderHolder headerHolder = new StatHeaderHolder(this);

    private void initToolbar() {
        toolbar = fview(R.id.toolbar);
        if (toolbar == null) return;
        // Starts with the plain filter menu; updateMenu swaps it after a filter result.
        toolbar.inflateMenu(R.menu.menu_filter_statistics);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_filter) {
                BillFilterActivity.startForResult(getActivity(), filters);
            }
            return false;
        });

        titleView = (TextView) setClickListener(R.id.btn_toolbar_title, v -> showMonthPicker());

        // Tapping the toolbar scrolls the list back to the header at position 0.
        toolbar.setOnClickListener(v ->recyclerView.smoothScrollToPosition(0));

        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    private void showMonthPicker() {
        // The dialog is built once, and its first selection comes from the date filter at that
        // moment; later opens reuse the same dialog. Year and month filters preselect their year
        // with the dialog's 0-based month, which is -1 for a whole year; other ranges use the
        // dialog's defaults.
        if (monthDialog == null) {
            DateFilter df = getDateFilter();
            if (df.isYearFilter() || df.isMonthFilter()) {
                monthDialog = new ChooseMonthDialog(getContext(), df.getYear(), df.isMonthFilter() ? df.getMonth() - 1 : -1);
            } else {
                monthDialog = new ChooseMonthDialog(getContext());
            }
            monthDialog.setFullYear(true);
            monthDialog.setOnChoosedListener(new ChooseMonthDialog.OnDateChoosedListener() {
                // Shared by both choices: it swaps in the new date filter, clears pullRefreshing
                // so loadData applies the normal cache rule, restarts the refresh, hides the
                // dialog and updates the title.
                private void result(DateFilter dateFilter) {
                    replaceDateFilter(dateFilter);

                    recyclerView.smoothScrollToPosition(0);
                    pullRefreshing = false;
                    recyclerView.startRefresh();
                    monthDialog.hide();
                    updateTitle();
                }

                @Override
                public void onMonthChoosed(int y, int m) {
                    DateFilter dateFilter = new DateFilter();
                    dateFilter.setMonthFilter(y, m + 1);//DateFilter #month: [1-12]
                    result(dateFilter);
                }

                @Override
                public void onYearChoosed(int y) {
                    DateFilter dateFilter = new DateFilter();
                    dateFilter.setYearFilter(y);
                    result(dateFilter);
                }
            });
        }
        monthDialog.show();
    }

    private void refreshCategorySheet() {
        // Nothing is shown until a load has stored statistics.
        if (statistics == null) return;

        // prepare is called on the new data before it reaches the adapter and the sheet.
        statistics.prepare();

        statAdapter.setStatistics(statistics);

        // An open sub-category sheet is matched to its parent category by id in the new spend or
        // income list, and the match's position becomes the new index; for example, a match at the
        // third entry gives categoryIndex 2. If the category is gone or no longer has sub-entries,
        // the sheet is dismissed. A parent that is neither spend nor income leaves the sheet
        // untouched.
        if (categorySheet != null && categorySheet.isAdded()) {
            CategoryStat categoryStat = categorySheet.getParentStat();
            boolean isSpend = categoryStat.isSpend();
            List<CategoryStat> showList = null;
            if (isSpend) {
                showList = statistics.spendCategoryStatistics;
            } else if (categoryStat.isIncome()) {
                showList = statistics.incomeCategoryStatistics;
            }
            if (showList == null) {
                return;
            }
            int categoryIndex = 0;
            CategoryStat cs = null;
            for (CategoryStat item : showList) {
                if (item.category != null && categoryStat.category != null && item.category.getId() == categoryStat.category.getId()) {
                    cs = item;
                    break;
                }
                categoryIndex++;
            }
            if (cs != null && cs.hasSubList()) {
                categorySheet.refreshData(cs, categoryIndex, cs.subList);
            } else {
                categorySheet.dismiss();
            }

        }

    }

    /**
     * A year filter shows the year with a yearly-bill suffix. A month filter shows year.month with
     * the month padded to two digits, so month 3 becomes ".03" and month 11 stays ".11". Any other
     * range shows its start and end dates on two lines.
     */
    final void updateTitle() {
        DateFilter dateFilter = getDateFilter();
        if (dateFilter.isYearFilter()) {
            setTitleText(dateFilter.getYear() + "年度账单");
        } else if (dateFilter.isMonthFilter()) {
            int month = dateFilter.getMonth();
            if (month < 10) {
                setTitleText(dateFilter.getYear() + ".0" + month + "月");
            } else {
                setTitleText(dateFilter.getYear() + "." + month + "月");
            }
        } else {
            Calendar start = dateFilter.getStart();
            Calendar end = dateFilter.getEnd();
            setTitleText(DateUtils.formatDate(start) + "\n" + DateUtils.formatDate(end));
        }
    }

    /**
     * Chooses the source. If the cache is expired (by pull refresh or the cache rule) and
     * non-empty data is already shown, the API is used when the network is up. Every other case
     * reads the database first and passes isExpired, so loadDataFromDB still calls the API
     * afterwards when the data is expired. Example: on first open of a past month there is no
     * cache key, so isExpired is true and statistics is null; the database result is shown first,
     * then the API is called.
     */
    private void loadData() {
        DateFilter dateFilter = getDateFilter();
        boolean isExpired = pullRefreshing || isCacheExpired(dateFilter);
        if (isExpired && statistics != null && !statistics.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable()) {
                this.loadDataFromAPI();
            } else {
                loadDataFromDB(filters, isExpired);
            }
        } else {
            loadDataFromDB(filters, isExpired);
        }
    }

    private void loadDataFromAPI() {
        Logger.debug("Stat", "loadDataFromAPI 从API加载 " + " isPullToRefresh=" + pullRefreshing);
        final RequestListener<ValueResponse<BillStatistics>> listener = new RequestListener<ValueResponse<BillStatistics>>() {
            @Override
            public void onError(int code, String msg) {
                // An error only stops the refresh indicator; the previous statistics stay in
                // place.
                super.onError(code, msg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onExecuteRequest(ValueResponse<BillStatistics> response) {
                super.onExecuteRequest(response);
                // A successful reply records the time under the cache key that isCacheExpired
                // checks later.
                if (response.isSuccess()) {
                    //记录用户时间
                    AppHelper.recordTimeUser(getCacheKey(getDateFilter()));
                }
            }

            @Override
            public void onFinish(ValueResponse<BillStatistics> response) {
                super.onFinish(response);
                recyclerView.onRefreshComplete();
                // Only a successful reply reaches onFinish; its data is null only when the reply's
                // data is JSON null, and refreshCategorySheet then returns early.
                statistics = response.getData();
                // Lets the next updateCharts call know the data just came from the API.
                dataLoaded = true;

                refreshCategorySheet();
            }
        };
        runRequest(new StatisticsApi().full(filters, listener));
    }

    @Override
    public void initViews() {
        initToolbar();
        initRecyclerView();

        // The arguments choose the period. A year above 0 with a month of 0 or more gives a month
        // filter, and a year alone gives a year filter; anything else falls back to
        // DateFilter.newMonthFilter().
        DateFilter filter = null;
        if (getArguments() != null) {
            int y = getArguments().getInt("year", 0);
            int m = getArguments().getInt("month", -1);
            if (y > 0 && m >= 0) {
                filter = new DateFilter();
                filter.setMonthFilter(y, m);
            } else if (y > 0) {
                filter = new DateFilter();
                filter.setYearFilter(y);
            }
        }
        if (filter == null) {
            filter = DateFilter.newMonthFilter();
        }
        // Filters are filled before startRefresh because loading reads them; the book filter holds
        // the current book id.
        filters.add(filter);
        BookFilter bookFilter = new BookFilter();
        bookFilter.add(BookManager.getInstance().getCurrentBookId());
        filters.add(bookFilter);

        // updateTitle needs titleView from initToolbar and the date filter just added.
        updateTitle();

        recyclerView.startRefresh();
    }

    /**
     * In year mode the bar panel is hidden and the monthly line chart is shown with its switch;
     * the chart is drawn only when monthStatistics is present, and the switch listener redraws it
     * with scrollable set to true. Otherwise the line-chart controls are hidden and the bar panel
     * draws the period from the date filter. Year mode needs statistics to be non-null, and both
     * modes need the header views to be inflated.
     */
    void updateCharts(boolean scrollable) {
        StatisticsChartHelper chartHelper = new StatisticsChartHelper();
        if (isYearMode()) {
            barChartHelper.hideAll();
            ViewAnimUtils.showView(fullScreenView);
            monthText.setVisibility(View.VISIBLE);
            chartSwitch.setVisibility(View.VISIBLE);

            if (statistics.monthStatistics == null) {
                lineChart.setVisibility(View.GONE);
            } else {
                lineChart.setVisibility(View.VISIBLE);
                chartHelper.showYearBarChart(lineChart, statistics.monthStatistics, dataLoaded || scrollable, false, chartSwitch.getCurrentIndex() != 0, false);
                chartSwitch.setOnSwitchChangedListener(index -> updateCharts(true));
            }
        } else {
            monthText.setVisibility(View.GONE);
            lineChart.setVisibility(View.GONE);
            chartSwitch.setVisibility(View.GONE);

            barChartHelper.showData(getDateFilter(), 0, dataLoaded, false);
        }
        // Clearing here limits dataLoaded to one chart update per API load.
        dataLoaded = false;
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Queries the repository on a background thread and assigns statistics there, then posts to
     * the main thread through the toolbar's view queue to refresh the list and the sheet. The API
     * is called next when the caller marked the data expired or the local result is empty;
     * otherwise the refresh indicator stops. A detached fragment skips the UI step.
     */
    private void loadDataFromDB(List<BaseFilter> filters, boolean isExpired) {
        Logger.debug("Stat", "loadDataFromDB 从本地加载");
        ThreadUtils.runOnBackground(() -> {
            statistics = new BillRepository().stat(filters);
            Logger.debug("Stat", "loadDataFromDB 从本地加载，是否为空 " + statistics.isEmpty());
            if(isDetached()){
                return;
            }
            toolbar.post(() -> {
                refreshCategorySheet();
                if (isExpired || statistics.isEmpty()) {
                    loadDataFromAPI();
                } else {
                    recyclerView.onRefreshComplete();
                }
            });
        });
    }

    /**
     * A null filter leaves the list unchanged. Otherwise the first DateFilter is removed and the
     * new one appended; the break is required because removing an element inside a for-each over
     * an ArrayList would make the next iteration throw ConcurrentModificationException.
     */
    private void replaceDateFilter(DateFilter dateFilter) {
        if (dateFilter == null) {
            return;
        }
        for (BaseFilter item : filters) {
            if (item instanceof DateFilter) {
                filters.remove(item);
                break;
            }
        }
        filters.add(dateFilter);
    }

    /**
     * Only the current month has a cache key, so every other period counts as expired and ends
     * with an API call after the database read. For the current month, AppHelper.timeoutUser
     * checks the key against 86400000 ms, that is 24 hours.
     */
    private boolean isCacheExpired(DateFilter dateFilter) {
        String key = getCacheKey(dateFilter);
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        return AppHelper.timeoutUser(key, 86400000L);
    }

    /**
     * Acts only on request code 257 with RESULT_OK and a non-null filter list. If the returned
     * filters carry no DateFilter, the current one is read before filters.clear() and kept in
     * front, so the period survives a filter change. The list is then refreshed, retitled and the
     * menu updated. super.onActivityResult runs in every case except the two early returns.
     */
    void handleFilterResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            List<BaseFilter> newFilters = data.getParcelableArrayListExtra("filters");
            if (newFilters == null) {
                return;
            }
            BaseFilter dateFilter = null;
            boolean hasData = false;
            for (BaseFilter item : newFilters) {
                if (item instanceof DateFilter) {
                    hasData = true;
                    break;
                }
            }
            if (!hasData) {
                dateFilter = getDateFilter();
            }
            filters.clear();
            if(dateFilter != null){
                filters.add(dateFilter);
            }
            filters.addAll(newFilters);

            recyclerView.smoothScrollToPosition(0);
            recyclerView.startRefresh();
            updateTitle();
            updateMenu();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keys exist only for the current month: "stat_refresh_month_" followed by year, underscore
     * and month; every other period gets null.
     */
    private String getCacheKey(DateFilter dateFilter) {
        if (dateFilter.isCurrentMonth()) return "stat_refresh_month_" + dateFilter.getYear() + "_" + dateFilter.getMonth();
        return null;
    }

    /**
     * A null category shows a toast asking the user to retry instead of opening the sheet;
     * otherwise the sheet lists that category's bills for the active date filter.
     */
    private void showBillList(Category category) {
        if (category == null) {
            ToastUtils.getInstance().showToast("分类暂未同步，请重试");
            return;
        }
        DateFilter dateFilter = getDateFilter();
        CategoryBillListSheet.Companion.newInstance(category, false, dateFilter).show(getFragmentManager(), "bill_list_sheet");
    }
}

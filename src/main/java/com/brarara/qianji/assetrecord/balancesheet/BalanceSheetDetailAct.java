/*
 * Displays one balance sheet. The sheet is passed through SheetCache under KEY_SHEET instead of
 * Intent extras: Companion.start stores it, and loadSheet reads it back in onCreate and
 * onNewIntent. setupViews wraps the current sheet in a new BalanceSheetAdapter and binds the list
 * and swipe views on first use. When the refresh broadcast arrives, loadYearData asks the
 * presenter for January through December of the sheet's year. onGetData then swaps in the entry
 * from the same year and month and rebuilds the adapter. The swipe layout is enabled only while
 * such a load is in flight.
 */
package com.brarara.qianji.assetrecord.balancesheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.assetrecord.trend.AssetTrendPresenterImpl;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import cache.SheetCache;

import mc.BalanceSheetAdapter;

import qc.BalanceSheet;

import rc.AssetTrendPresenter;
import rc.AssetTrendView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.ui.base.BaseActivity;
import app.device.vendor.DateUtils;
import app.device.vendor.ToastUtils;

public final class BalanceSheetDetailAct extends BaseActivity implements AssetTrendView {

    public static final Companion Companion = new Companion(null);
    /**
     * start and loadSheet must use this same key, or loadSheet finds nothing and the activity
     * closes.
     */
    public static final String KEY_SHEET = "show_balance_sheet";

    /**
     * Set by loadSheet and replaced by onGetData; setupViews, loadYearData and onGetData throw if
     * it was never assigned.
     */
    public BalanceSheet sheet;
    public BalanceSheetAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public AssetTrendPresenter presenter;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Callers must launch through this method, because the activity reads its sheet only from
         * the cache and never from the Intent.
         */
        public final void start(Context context, BalanceSheet sheet) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(sheet, "sheet");
            // Stored before startActivity so the sheet is already in place when onCreate calls
            // loadSheet.
            SheetCache.Companion.put(BalanceSheetDetailAct.KEY_SHEET, sheet);
            context.startActivity(new Intent(context, BalanceSheetDetailAct.class));
        }
    }

    /**
     * If the cache is empty it shows an error toast and finishes, leaving sheet unchanged; on
     * first creation sheet stays null, which is how onCreate knows to stop.
     */
    public final void loadSheet() {
        BalanceSheet balanceSheet = (BalanceSheet) SheetCache.Companion.get(KEY_SHEET);
        if (balanceSheet == null) {
            ToastUtils.getInstance().showToast(this, R.string.data_err);
            finish();
            return;
        }
        this.sheet = balanceSheet;
    }

    public final void loadYearData() {
        // Only the year of the sheet's timestamp is used below, so the request always covers a
        // whole calendar year.
        Calendar calendar = Calendar.getInstance();
        BalanceSheet balanceSheet = this.sheet;
        if (balanceSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sheet");
            balanceSheet = null;
        }
        // The timestamp is in seconds; multiplying by 1000L keeps the product in long, e.g.
        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
        calendar.setTimeInMillis(balanceSheet.getTimeInSec() * 1000L);
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeLayout");
            swipeRefreshLayout = null;
        }
        // Enabling and showing the spinner here is undone by onGetData once the presenter answers.
        swipeRefreshLayout.setEnabled(true);
        SwipeRefreshLayout swipeRefreshLayout2 = this.swipeLayout;
        if (swipeRefreshLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeLayout");
            swipeRefreshLayout2 = null;
        }
        swipeRefreshLayout2.setRefreshing(true);
        AssetTrendPresenter assetTrendPresenter = this.presenter;
        if (assetTrendPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            assetTrendPresenter = null;
        }
        // calendar.get(1) is the YEAR field; for a sheet dated May 2023, the filters for 2023
        // month 1 and 2023 month 12 are passed to load in that order.
        DateFilter newMonthFilter = DateFilter.newMonthFilter(calendar.get(1), 1);
        Intrinsics.checkNotNullExpressionValue(newMonthFilter, "newMonthFilter(...)");
        DateFilter newMonthFilter2 = DateFilter.newMonthFilter(calendar.get(1), 12);
        Intrinsics.checkNotNullExpressionValue(newMonthFilter2, "newMonthFilter(...)");
        assetTrendPresenter.load(newMonthFilter, newMonthFilter2);
    }

    /**
     * Each call builds a new adapter around the current sheet, so a replaced sheet re-renders; the
     * views themselves are looked up only once.
     */
    public final void setupViews() {
        BalanceSheet balanceSheet = this.sheet;
        if (balanceSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sheet");
            balanceSheet = null;
        }
        this.adapter = new BalanceSheetAdapter(balanceSheet);
        // Runs only on the first call. The swipe layout starts disabled so the user cannot pull to
        // refresh; only loadYearData turns it on.
        if (this.recyclerView == null) {
            RecyclerView recyclerView = (RecyclerView) fview(R.id.list);
            this.recyclerView = recyclerView;
            Intrinsics.checkNotNull(recyclerView);
            // Orientation 1 is vertical and the list is not reversed.
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this, 1, false));
            SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) fview(R.id.swipeLayout);
            this.swipeLayout = swipeRefreshLayout2;
            if (swipeRefreshLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipeLayout");
                swipeRefreshLayout2 = null;
            }
            swipeRefreshLayout2.setEnabled(false);
        }
        RecyclerView recyclerView2 = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView2);
        BalanceSheetAdapter balanceSheetAdapter = this.adapter;
        if (balanceSheetAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            balanceSheetAdapter = null;
        }
        recyclerView2.setAdapter(balanceSheetAdapter);
        Toolbar toolbar = this.toolbar;
        // The toolbar may be absent; when present, its subtitle shows the sheet's date.
        if (toolbar != null) {
            BalanceSheet balanceSheet2 = this.sheet;
            if (balanceSheet2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sheet");
                balanceSheet2 = null;
            }
            toolbar.setSubtitle(DateUtils.formatDate(balanceSheet2.getTimeInSec() * 1000));
        }
    }

    @Override // oh.BaseActivity
    public int getLayout() {
        return R.layout.assetrecord_sheet_detail_act;
    }

    @Override // oh.BaseActivity
    public void onCreate(Bundle savedInstanceState) {
        // loadSheet must run before setupViews, which reads sheet.
        super.onCreate(savedInstanceState);
        setTitle(R.string.balance_sheet);
        loadSheet();
        // loadSheet has already finished the activity, so view setup, the presenter and the
        // receiver are skipped.
        if (this.sheet == null) {
            return;
        }
        setupViews();
        // The presenter is created after the views and before the receiver, because loadYearData
        // needs both swipeLayout and presenter.
        AssetTrendPresenterImpl impl = new AssetTrendPresenterImpl(this);
        this.presenter = impl;
        attachPresenter(impl);
        registerAction(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // The hash comparison is only a cheap pre-test; equals makes the final match, and
                // other actions are ignored.
                if (action.hashCode() == -1949033837 && action.equals("com.free2017.broadcast.assetline.refresh")) {
                    loadYearData();
                }
            }
        }, "com.free2017.broadcast.assetline.refresh");
    }

    @Override // rc.AssetTrendView
    public void onGetData(List<BalanceSheet> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        SwipeRefreshLayout swipeRefreshLayout = this.swipeLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeLayout");
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout.setEnabled(false);
        SwipeRefreshLayout swipeRefreshLayout2 = this.swipeLayout;
        if (swipeRefreshLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeLayout");
            swipeRefreshLayout2 = null;
        }
        swipeRefreshLayout2.setRefreshing(false);
        Calendar calendar1 = Calendar.getInstance();
        BalanceSheet balanceSheet = this.sheet;
        if (balanceSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sheet");
            balanceSheet = null;
        }
        calendar1.setTimeInMillis(balanceSheet.getTimeInSec() * 1000L);
        Calendar calendar2 = Calendar.getInstance();
        Iterator<BalanceSheet> it = list.iterator();
        while (it.hasNext()) {
            BalanceSheet next = it.next();
            calendar2.setTimeInMillis(next.getTimeInSec() * 1000);
            // Fields 1 and 2 are YEAR and zero-based MONTH, so the day of month is ignored when
            // comparing.
            if (calendar2.get(1) == calendar1.get(1) && calendar2.get(2) == calendar1.get(2)) {
                this.sheet = next;
                setupViews();
                return;
            }
        }
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the cache and rebuilds the adapter; the views already bound are reused because
        // recyclerView is set.
        loadSheet();
        setupViews();
    }
}

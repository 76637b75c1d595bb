/*
 * Shows the chosen month's bills grouped by day in a pull-to-refresh list and keeps it current.
 * initViews wires the toolbar, adapter and presenter, registers for bill, book, budget and VIP
 * broadcasts, then starts a refresh; refreshes and broadcasts call loadBills, and the presenter
 * answers through the MainBillView callbacks, which fill billList and the adapter's stat, budget
 * and guide. The calendar field is the single month state: the month picker, gotoLastMonth, the
 * budget link and the header all read or change that one instance, and the presenter reads it
 * through getCurrentCalendar.
 */
package com.brarara.qianji.bill.mainlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill.baoxiao.BxManageActivity;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.bill.group.DailyBillList;
import com.brarara.qianji.bill.group.DayBillGroup;
import com.brarara.qianji.budget.BudgetManageAct;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.statistics.bill.bean.DailyStatList;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.ChooseMonthDialog;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.brarara.qianji.ui.bill.adapter.BudgetBillAdapter;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import app.base.receiver.BaseActionReceiver;
import app.ui.dialog.DialogHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Page 0 of the main screen: one month of the current book's bills by day, with the budget or VIP
 * guide, the daily stat and the reimbursement summary above the days. Local bills show first, the
 * server's follow through MainBillPresenterImpl. The host activity implements
 * OnNavigationListener to open the slide menu and the asset page.
 */
public class MainBillFragment extends BaseFragment implements MainBillView, MainBillHeaderItem.HeaderActionListener {

    /**
     * Implemented by the host activity; onAttach picks it up, and without it the menu and asset
     * buttons do nothing.
     */
    public interface OnNavigationListener {
        void onOpenAsset(boolean open);

        void onOpenDrawer();
    }

    /**
     * The month shown; the presenter reads it on its background thread.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final DailyBillList billList = new DailyBillList(-1L);
    private MainBillPresenterImpl presenter;
    private PtrRecyclerView recyclerView;
    private BudgetBillAdapter adapter;
    private MainBillHeaderItem headerItem;
    private TextView monthView;
    private FloatingActionButton addButton;
    private ChooseMonthDialog monthDialog;
    private BillDetailDialog billPreview;
    private OnNavigationListener navigationListener;

    /**
     * Registered in initViews only after the adapter and list exist, so handleAction can use both.
     */
    private final BaseActionReceiver receiver = new BaseActionReceiver() {
        @Override
        public void handleAction(Intent intent) {
            String action = intent.getAction();
            // Hiding the guide needs no reload, only a redraw.
            if ("vip.hide_main_guide".equals(action)) {
                adapter.setShowVipGuide(false);
                adapter.notifyDataSetChanged();
            } else if ("com.free2017.broadcastbook.switch".equals(action) || "com.free2017.broadcast.bill.main.refreshall".equals(action)) {
                // Goes through the pull-to-refresh path, whose onRefresh loads with cacheOnly
                // false, so a book switch or a full refresh may reach the server.
                recyclerView.startRefresh();
            } else {
                // Bill, budget and daily stat changes are already saved locally.
                loadBills(true);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null.
        if (context instanceof OnNavigationListener) {
            navigationListener = (OnNavigationListener) context;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.frag_main_content;
    }

    @Override
    public void initViews() {
        monthView = fviewWithClick(R.id.main_toolbar_current_month, v -> showMonthPicker());
        fviewWithClick(R.id.main_toolbar_menu, v -> {
            if (navigationListener != null) navigationListener.onOpenDrawer();
        });
        View assetButton = fviewWithClick(R.id.main_toolbar_asset, v -> {
            if (navigationListener != null) navigationListener.onOpenAsset(true);
        });
        // The main pager has an asset page only while the asset switch is on.
        assetButton.setVisibility(UserSwitch.isAssetOpened() ? View.VISIBLE : View.GONE);
        addButton = fviewWithClick(R.id.main_fab_add, v -> AddBillActivity.start(getContext(), 0));
        updateMonthTitle();

        recyclerView = fview(R.id.main_recyclerview);
        recyclerView.bindSwipeRefresh(fview(R.id.main_swipe_refresh_layout));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);
        // The header and the adapter share the fragment's calendar instance, so both follow month
        // changes made to that object.
        headerItem = new MainBillHeaderItem(calendar, this);
        adapter = new BudgetBillAdapter(billList, UserSwitch.isBaoXiaoOpened(), calendar);
        // An empty month shows the header: the login prompt, or the month's stat actions.
        adapter.setEmptyView(headerItem);
        adapter.setOnBillAdapterListener(new BillAdapterListener<DayBillGroup>() {
            @Override
            public void onBaoXiaoClicked(View view, double amount) {
                // The reimbursement screen opens only after checkLogin passes.
                if (AccountManager.checkLogin(getContext())) {
                    startActivity(new Intent(getContext(), BxManageActivity.class));
                }
            }

            @Override
            public void onBillClicked(View view, Bill bill, int position) {
                showBillPreview(bill);
            }

            @Override
            public void onBillDayClicked(View view, DayBillGroup group, int position) {
            }

            @Override
            public void onBudgetClick(View view, int position) {
                // Calendar months are zero based, so March (2) is passed as 3.
                BudgetManageAct.Companion.start(getContext(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                loadBills(false);
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The presenter must exist before the first refresh, because the refresh callback calls
        // loadBills on it.
        presenter = new MainBillPresenterImpl(this);
        bindPresenter(presenter);
        registerActions(receiver,
                "com.free2017.broadcast.bill.submit",
                "com.free2017.broadcast.bill.delete",
                "com.free2017.broadcast.bill.main.refreshlocal",
                "com.free2017.broadcast.bill.main.refreshall",
                "com.free2017.broadcastbook.switch",
                "com.free2017.broadcastmain.show_weekly_stat",
                "com.free2017.broadcastbudget.changed",
                "com.free2017.broadcastbudget.hidemain",
                "vip.hide_main_guide");
        // Runs last, once presenter, adapter and receiver are set, so the first load goes through
        // the refresh path with the server allowed.
        recyclerView.startRefresh();
    }

    /**
     * cacheOnly skips the server; a pull to refresh of the shown month may still skip it when the
     * month was synced in the last 12 hours.
     */
    private void loadBills(boolean cacheOnly) {
        // The stat day count is read again on each load, so a changed setting applies on the next
        // load.
        presenter.loadBillList(cacheOnly, true, DailyStatConfig.INSTANCE.getWeekStatDayCount());
    }

    @Override
    public void onGetList(List<Bill> bills, boolean justCache, DailyStatList stat, Budget fullBudget) {
        // Presenter answers can arrive after the fragment has left its activity; they are dropped
        // then, before any view is touched.
        if (!isAdded()) return;
        // A failed sync gives null bills; the list shown before stays.
        if (bills != null) {
            billList.setBillList(bills);
        }
        adapter.setDailyStat(DailyStatConfig.INSTANCE.getWeekStatDayCount(), stat, false);
        adapter.setBudget(fullBudget, fullBudget != null && VipPermissions.INSTANCE.showBudget());
        adapter.setShowVipGuide(VipPermissions.INSTANCE.showMainVipGuide());
        headerItem.setCurMonth(calendar);
        adapter.notifyDataSetChanged();
        // Only a callback with justCache set stops the refresh indicator; other callbacks leave it
        // running.
        if (justCache) {
            recyclerView.onRefreshComplete();
        }
    }

    @Override
    public void onLoadWeeklyStatFinished(DailyStatList stat) {
        if (!isAdded()) return;
        adapter.setDailyStat(DailyStatConfig.INSTANCE.getWeekStatDayCount(), stat, true);
    }

    @Override
    public void onLoadFullBudget(Budget fullBudget) {
        if (!isAdded()) return;
        // The budget card shows only when a budget came back and the VIP check allows it; a null
        // budget hides it.
        adapter.setBudget(fullBudget, fullBudget != null && VipPermissions.INSTANCE.showBudget());
        adapter.notifyDataSetChanged();
    }

    @Override
    public Calendar getCurrentCalendar() {
        // Returns the live instance, not a copy, so later month changes are seen by whoever holds
        // it.
        return calendar;
    }

    @Override
    public void gotoLastMonth() {
        // Calendar.add keeps the day inside the new month, e.g. March 31 becomes the last day of
        // February.
        calendar.add(Calendar.MONTH, -1);
        updateMonthTitle();
        recyclerView.startRefresh();
    }

    @Override
    public void gotoLastYearStat() {
        if (AccountManager.checkLogin(getContext())) {
            // A month below zero asks for the whole year.
            StatisticsActivity.start(getContext(), calendar.get(Calendar.YEAR) - 1, -1);
        }
    }

    /**
     * Follows the slide menu: the add button fades out as the menu opens.
     */
    public void onPageScrolled(int position, float positionOffset) {
        if (addButton != null) {
            // positionOffset runs from 0 to 1 across the swipe, so halfway through the button is
            // half transparent.
            addButton.setAlpha(1.0f - positionOffset);
        }
    }

    /**
     * True while the list is scrolled to its top, so the header above the days is on screen.
     */
    public boolean isHeaderShowing() {
        // canScrollVertically(-1) is false only when the list cannot move further up.
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }

    private void showMonthPicker() {
        // The dialog is built once and reused; its listener reads the calendar field, so it always
        // compares against the month shown now.
        if (monthDialog == null) {
            monthDialog = new ChooseMonthDialog(getContext());
            monthDialog.setOnChoosedListener(new ChooseMonthDialog.OnDateChoosedListener() {
                @Override
                public void onYearChoosed(int year) {
                }

                @Override
                public void onMonthChoosed(int year, int month) {
                    monthDialog.hide();
                    // The dialog's month is zero based, as Calendar's.
                    if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != month) {
                        // The day goes to 1 before the month changes, so a day the new month lacks
                        // cannot roll over: from January 31, picking February would otherwise land
                        // in March.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        updateMonthTitle();
                        recyclerView.startRefresh();
                    }
                }
            });
        }
        // Reopening the picker preselects the shown month, even after gotoLastMonth changed it.
        monthDialog.setYearAndMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        monthDialog.show();
    }

    private void showBillPreview(Bill bill) {
        // Only one preview is kept; a visible one is closed before a new sheet is made for the
        // tapped bill.
        if (billPreview != null && billPreview.isVisible()) {
            billPreview.dismiss();
        }
        billPreview = new BillDetailDialog();
        billPreview.setCallback(new BillDetailDialog.Companion.DeleteCallback() {
            @Override
            public void onDeleteClicked(BillDetailDialog sheet, Bill bill) {
                // The bill is deleted only when the confirm dialog calls this listener; the
                // preview sheet closes right away in any case.
                showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getActivity(), R.string.delete, R.string.delete_bill_confirm,
                        (dialog, which) -> presenter.deleteBill(bill, null)));
                sheet.dismiss();
            }
        });
        billPreview.show(bill, getChildFragmentManager(), "bill_preview");
    }

    /**
     * Shown as year.month with a two-digit month, e.g. 2024.03.
     */
    private void updateMonthTitle() {
        // Calendar.MONTH is zero based, hence the +1 before padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        monthView.setText(calendar.get(Calendar.YEAR) + (month < 10 ? ".0" : ".") + month);
    }
}

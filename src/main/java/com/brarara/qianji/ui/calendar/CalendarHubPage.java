/*
 * Shows a calendar of the selected month above that day's bills, and pull-to-refresh reloads the
 * month through a presenter that answers through the CalendarDataView callbacks. One Calendar
 * field holds the selected date. Date taps, the month picker, the today button and bill or asset
 * broadcasts all read or change it. Each then either reloads just the day with switchDate, or
 * starts a refresh whose onRefresh reloads the whole month with switchMonth. Month results are
 * copied into a map and lists that the adapter was built with, and tapping a bill opens a preview
 * sheet that can ask to delete it.
 */
package com.brarara.qianji.ui.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.CalendarView;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.bill.group.DailyBillList;
import com.brarara.qianji.bill.group.DayBillGroup;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.ChooseMonthDialog;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import app.base.receiver.BaseActionReceiver;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The layout comes from getLayout and the starting month from the intent extras read in
 * parseInitData.
 */
public final class CalendarHubPage extends BaseActivity2 implements CalendarDataView {
    /**
     * Starts this page for a given year and month; see Starter.
     */
    public static final Starter Companion;
    /**
     * Intent extra keys, set in the static block. The month extra is zero-based like
     * Calendar.MONTH.
     */
    private static String EXTRA_YEAR;
    private static String EXTRA_MONTH;
    /**
     * A lazily created map from view ID to the found view, used only by the two cache methods near
     * the end of the class.
     */
    private HashMap _$_findViewCache;
    private TextView titleView;
    private PtrRecyclerView pullRecyclerView;
    private CalendarAdapter calendarAdapter;
    private FloatingActionButton fabToday;
    private View tvToday;
    private CalendarHubPresenterImpl presenter;
    private BillDetailDialog billPreviewSheet;
    private ChooseMonthDialog chooseMonthDialog;
    /**
     * The selected date, starting at now. Its year, month and day of month are read with get(1),
     * get(2) and get(5), where get(2) is zero-based.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * schemes, assetAccounts and billList are handed to the adapter in initViews and afterwards
     * only changed in place, so refilling them and calling notifyDataSetChanged updates what the
     * adapter draws.
     */
    private final HashMap<String, com.haibin.calendarview.Calendar> schemes = new HashMap<>();
    private final ArrayList<AssetAccount> assetAccounts = new ArrayList();
    private final DailyBillList billList = new DailyBillList(-1L);

    /**
     * Shows or hides the today button and its text label together so they stay in step.
     */
    private final void setTodayVisible(boolean visible) {
        if (visible) {
            this.fabToday.show();
            ViewAnimUtils.showViewByScale(this.tvToday);
        } else {
            this.fabToday.hide();
            ViewAnimUtils.hideViewByScale(this.tvToday);
        }

    }

    // Closes the preview sheet if it is showing; the result is always false.
    private final boolean dismissBillPreview() {
        if (this.billPreviewSheet != null) {
            if (this.billPreviewSheet.isVisible()) {
                this.billPreviewSheet.dismiss();
            }
        }

        return false;
    }

    /**
     * Finds the views and wires the listeners. The listeners use presenter, which onCreate assigns
     * only after this returns, so none of them may fire during this call.
     */
    private final void initViews() {
        View view = this.fview(R.id.main_toolbar_current_month);
        this.titleView = (TextView) view;
        this.titleView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                CalendarHubPage.this.showMonthPicker();
            }
        });
        view = this.fview(R.id.recyclerview);
        this.pullRecyclerView = (PtrRecyclerView) view;
        this.pullRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.pullRecyclerView.bindSwipeRefresh((SwipeRefreshLayout) this.fview(R.id.swipeRefreshLayout));
        // The adapter gets a one-based month, hence get(2) + 1. Month swipes in the calendar
        // widget go to the do-nothing listener.
        this.calendarAdapter = new CalendarAdapter(this.schemes, this.assetAccounts, this.billList, EmptyMonthChangeListener.INSTANCE, new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendarDay, boolean isClick) {
                Logger.d("Cal", "======onCalendarSelect  isClick=" + isClick);
                if (calendarDay != null) {
                    // calendarDay's month is one-based, so one is subtracted before comparing it
                    // with get(2).
                    int year = CalendarHubPage.this.calendar.get(1);
                    // In the same month only that day's bills reload. A different month needs a
                    // full refresh, which reaches the presenter through onRefresh.
                    if (year == calendarDay.getYear() && CalendarHubPage.this.calendar.get(2) == calendarDay.getMonth() - 1) {
                        CalendarHubPage.this.calendar.set(5, calendarDay.getDay());
                        CalendarHubPage.this.presenter.switchDate(CalendarHubPage.this.calendar);
                    } else {
                        CalendarHubPage.this.calendar.set(1, calendarDay.getYear());
                        CalendarHubPage.this.calendar.set(2, calendarDay.getMonth() - 1);
                        CalendarHubPage.this.calendar.set(5, calendarDay.getDay());
                        CalendarHubPage.this.pullRecyclerView.startRefresh();
                    }

                    CalendarHubPage.this.refreshTitle();
                }

            }
        }, new BillAdapterListener<DayBillGroup>() {
            @Override
            public void onBaoXiaoClicked(View view, double baoxiaoAmount) {
            }

            @Override
            public void onBillClicked(View view, Bill bill, int position) {
                // A null bill throws instead of opening an empty preview.
                if (bill == null) {
                    throw new NullPointerException();
                }

                CalendarHubPage.this.showBillPreview(bill);
            }

            @Override
            public void onBillDayClicked(View view, DayBillGroup item, int position) {
            }

            @Override
            public void onBudgetClick(View view, int index) {
            }
        }, this.calendar.get(1), this.calendar.get(2) + 1);
        this.pullRecyclerView.setAdapter(this.calendarAdapter);
        this.pullRecyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // Every refresh, whether pulled by the user or started in code, reloads the month
                // of the selected date; the answer arrives in onGetData or onGetDataError.
                CalendarHubPage.this.presenter.switchMonth(CalendarHubPage.this.calendar);
            }
        });
        OnClickListener addListener = new OnClickListener() {
            @Override
            public final void onClick(View it) {
                Activity activity = CalendarHubPage.this.thisActivity();
                // The new bill's time is passed in seconds, derived from the selected date's
                // milliseconds.
                AddBillActivity.startWithDate(activity, CalendarHubPage.this.calendar.getTimeInMillis() / 1000);
            }
        };
        OnLongClickListener addLongListener = new OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                Activity activity = CalendarHubPage.this.thisActivity();
                // A long press passes an extra argument of 1; returning true keeps the click from
                // firing afterwards.
                AddBillActivity.startWithDate(activity, CalendarHubPage.this.calendar.getTimeInMillis() / 1000, 1);
                return true;
            }
        };
        FloatingActionButton addButton = (FloatingActionButton) this.fview(R.id.fab, addListener);
        addButton.setOnLongClickListener(addLongListener);
        // Tapping the toolbar scrolls the list back to its first item.
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                CalendarHubPage.this.pullRecyclerView.smoothScrollToPosition(0);
            }
        });
        OnClickListener todayListener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // Moves the adapter to the current month, given one-based; this.calendar itself is
                // not changed here.
                CalendarHubPage.this.calendarAdapter.setCurMonth(CalendarHubPage.this.pullRecyclerView, now.get(1), now.get(2) + 1);
            }
        };
        view = this.fview(R.id.calendar_fab_today, todayListener);
        this.fabToday = (FloatingActionButton) view;
        view = this.fview(R.id.calendar_fab_today_text);
        this.tvToday = view;
        // Sets the title and the today button's state for the starting date.
        this.refreshTitle();
    }

    /**
     * The dialog is created once and reused. Each time it is shown, it is first preset to the
     * selected year and zero-based month.
     */
    private final void showMonthPicker() {
        if (this.chooseMonthDialog == null) {
            this.chooseMonthDialog = new ChooseMonthDialog(this);
            this.chooseMonthDialog.setWithNextYear(true);
            this.chooseMonthDialog.setOnChoosedListener(new ChooseMonthDialog.OnDateChoosedListener() {
                @Override
                public void onMonthChoosed(int year, int month) {
                    ChooseMonthDialog dialog = CalendarHubPage.this.chooseMonthDialog;
                    if (dialog != null) {
                        dialog.hide();
                    }

                    // The dialog's month is zero-based, as the preset from get(2) implies, so one
                    // is added for the adapter.
                    CalendarHubPage.this.calendarAdapter.setCurMonth(CalendarHubPage.this.pullRecyclerView, year, month + 1);
                }

                @Override
                public void onYearChoosed(int year) {
                }
            });
        }

        this.chooseMonthDialog.setYearAndMonth(this.calendar.get(1), this.calendar.get(2));
        this.chooseMonthDialog.show();
    }

    /**
     * Formats the title as the year, a dot and a two-digit month. Month index 2 is month 3, so the
     * title ends in ".03"; month 11 ends in ".11" with no padding.
     */
    private final void refreshTitle() {
        String title;
        int month = this.calendar.get(2) + 1;
        if (month < 10) {
            StringBuilder builder = new StringBuilder();
            title = String.valueOf(this.calendar.get(1)) + ".0";
            title = builder.append(title).append(month).toString();
            this.titleView.setText(title);
        } else {
            title = String.valueOf(this.calendar.get(1)) + "." + month;
            this.titleView.setText(title);
        }

        Calendar now = Calendar.getInstance();
        // The today button is hidden only when the selected date is today: same day of month,
        // month and year.
        if (this.calendar.get(1) == now.get(1) && this.calendar.get(2) == now.get(2) && this.calendar.get(5) == now.get(5)) {
            this.setTodayVisible(false);
            return;
        }

        this.setTodayVisible(true);
    }

    /**
     * Listens for bill and asset changes and picks the smallest reload that covers each one.
     */
    private final void registerReceiver() {
        this.registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                // Asset actions go to the else branch. Bill submit or delete is handled here, and
                // any other action is ignored.
                if (!"com.free2017.broadcast.asset.changed_single".equals(action) && !"com.free2017.broadcastasset.delete".equals(action)) {
                    if ("com.free2017.broadcast.bill.submit".equals(action) || "com.free2017.broadcast.bill.delete".equals(action)) {
                        Bill bill = (Bill) intent.getParcelableExtra("data");
                        if (bill == null) {
                            return;
                        }

                        // Bills from a book other than the current one do not affect this page.
                        if (!BookManager.getInstance().isCurrentBook(bill.getBookId())) {
                            return;
                        }

                        Calendar billTime = Calendar.getInstance();
                        // The bill time is stored in seconds, so it is scaled to milliseconds
                        // before its calendar fields are compared.
                        billTime.setTimeInMillis(bill.getTimeInSec() * 1000);
                        // A bill outside the selected month triggers a full refresh of the
                        // selected month.
                        if (billTime.get(1) != CalendarHubPage.this.calendar.get(1) || billTime.get(2) != CalendarHubPage.this.calendar.get(2)) {
                            CalendarHubPage.this.pullRecyclerView.startRefresh();
                            return;
                        }

                        // If the bill falls on the selected day, reloading that day's bills is
                        // enough. Another day in the same month falls through to a full refresh,
                        // which also reloads the month's calendar data.
                        if (billTime.get(5) == CalendarHubPage.this.calendar.get(5)) {
                            CalendarHubPage.this.presenter.switchDate(CalendarHubPage.this.calendar);
                            return;
                        }

                        CalendarHubPage.this.pullRecyclerView.startRefresh();
                    }
                } else {
                    AssetAccount account = (AssetAccount) intent.getParcelableExtra("data");
                    // Only credit accounts cause a refresh; other asset changes are ignored.
                    if (account != null && account.isCredit()) {
                        CalendarHubPage.this.pullRecyclerView.startRefresh();
                    }
                }
            }
        }, "com.free2017.broadcast.asset.changed_single", "com.free2017.broadcastasset.delete", "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete");
    }

    /**
     * initViews runs first to create the list. The presenter is then created and bound before
     * startRefresh, because the refresh calls presenter.switchMonth through onRefresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
        presenter = new CalendarHubPresenterImpl(this);
        bindPresenter(presenter);
        pullRecyclerView.startRefresh();
        registerReceiver();
    }

    /**
     * Day-only reload: it replaces the bills but keeps the schemes and accounts.
     */
    @Override
    public void onGetDailyData(List<? extends Bill> bills, boolean isBudget) {
        billList.setBillList((List) bills);
        RecyclerView.Adapter<?> adapter = this.calendarAdapter;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetData(int year, int month, HashMap<String, com.haibin.calendarview.Calendar> schemes, List<? extends AssetAccount> assets, List<? extends Bill> bills, boolean isBudget) {
        // month is one-based here. A result for a month other than the one now selected is
        // dropped, so an older answer cannot replace the current month's data.
        if (calendar.get(1) == year && calendar.get(2) + 1 == month) {
            this.schemes.clear();
            this.schemes.putAll(schemes);
            // Accounts are replaced only when the result is not a budget result and carries a
            // list; otherwise the previous accounts stay.
            if (!isBudget && assets != null) {
                this.assetAccounts.clear();
                // The incoming list is sorted in place before its items are copied in.
                this.sortAssets(assets);
                ArrayList<AssetAccount> accounts = this.assetAccounts;
                accounts.addAll(assets);
            }

            this.billList.setBillList((List) bills);
            RecyclerView.Adapter<?> adapter = this.calendarAdapter;
            adapter.notifyDataSetChanged();
            this.pullRecyclerView.onRefreshComplete();
        } else if (Logger.isDebug()) {
            ToastUtils.getInstance().showToast("日期已切换");
        }

    }

    @Override
    public void onGetDataError() {
        this.pullRecyclerView.onRefreshComplete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open bill preview when the page leaves the foreground.
        this.dismissBillPreview();
    }

    @Override
    public boolean parseInitData() {
        int year = this.getIntent().getIntExtra(EXTRA_YEAR, this.calendar.get(1));
        int month = this.getIntent().getIntExtra(EXTRA_MONTH, this.calendar.get(2));
        int day = this.calendar.get(5);
        // The day is set to 1 first so that changing the month cannot roll over, then it is
        // clamped. Example: day 31 with month extra 1, which is February, becomes 28 or 29.
        this.calendar.set(5, 1);
        this.calendar.set(1, year);
        this.calendar.set(2, month);
        this.calendar.set(5, Math.min(day, this.calendar.getActualMaximum(5)));
        return super.parseInitData();
    }

    /**
     * Sorts the accounts in place with a comparator given today's zero-based month and day of
     * month.
     */
    private final void sortAssets(List<? extends AssetAccount> list) {
        Calendar now = Calendar.getInstance();
        int day = now.get(5);
        Collections.sort(list, new AssetCreditDateComparator(now.get(2), day));
    }

    /**
     * dismissBillPreview always returns false, so each call closes any open sheet and then builds
     * and shows a new one.
     */
    private final void showBillPreview(Bill bill) {
        if (!this.dismissBillPreview()) {
            billPreviewSheet = new BillDetailDialog();
            billPreviewSheet.setCallback(new BillDetailDialog.Companion.DeleteCallback() {
                @Override
                public void onDeleteClicked(BillDetailDialog sheet, Bill bill) {
                    // Deleting asks for confirmation first. The preview is dismissed right after
                    // the dialog is shown, and only the dialog's confirm button calls
                    // presenter.deleteBill.
                    DialogHelper helper = DialogHelper.INSTANCE;
                    Activity activity = CalendarHubPage.this.thisActivity();
                    Dialog alertDialog = helper.buildSimpleAlertDialog(activity, R.string.delete, R.string.delete_bill_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            CalendarHubPage.this.presenter.deleteBill(bill, null);
                        }
                    });
                    CalendarHubPage.this.showDialog(alertDialog);
                    CalendarHubPage.this.dismissBillPreview();
                }
            });
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            billPreviewSheet.show(bill, fragmentManager, "bill_preview");
        }

    }

    /**
     * Empties the view cache so later lookups search the view tree again.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns a view by ID and caches the result. A missing view is looked up again on every call,
     * because a stored null reads back as not found.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.page_calendar_hub;
    }

    static {
        // The extra keys and the companion are set once, when the class loads.
        EXTRA_YEAR = "year";
        EXTRA_MONTH = "month";
        Companion = new Starter();
    }

    /**
     * Builds an intent with both extras and starts the page. The month should be zero-based,
     * because parseInitData writes it into Calendar.MONTH.
     */
    public static final class Starter {
        private Starter() { }

        public final void start(Context context, int year, int month) {
            Intent intent = new Intent(context, CalendarHubPage.class);
            intent.putExtra(CalendarHubPage.EXTRA_YEAR, year);
            intent.putExtra(CalendarHubPage.EXTRA_MONTH, month);
            context.startActivity(intent);
        }
    }
}

/*
 * Shows and edits the current book's budgets for one month: an overall limit plus per-category
 * limits. A DateFilter selects the month. Pull-to-refresh asks the presenter to load that month,
 * and the reply arrives in onGetList, which fills the BudgetSet the adapter draws. Adapter
 * callbacks open number-input sheets, and changeLimit or addCategoryBudget then update that shared
 * BudgetSet, note ids to delete, ask the presenter to recompute statistics and flag the screen as
 * edited. Edits stay local until back is pressed, when saveBudgets submits them, caches the reply,
 * broadcasts the change and closes the screen; accounts that are not VIP get demo data instead of
 * a loaded month.
 */
package com.brarara.qianji.budget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.base.core.prefs.PrefUtils;
import app.base.receiver.BaseActionReceiver;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.billlistsheet.CategoryBillListSheet;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.categoryselect.CategorySelectFragment;
import com.brarara.qianji.categoryselect.NumberInputDialog;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.data.model.BudgetSet;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.budget.api.BudgetApi;
import com.brarara.qianji.budget.api.BudgetListData;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.BudgetCache;
import com.brarara.qianji.ui.ChooseMonthDialog;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 预算管理界面
 */
public final class BudgetManageAct extends BaseActivity implements BudgetView {

    /**
     * Shared launcher; callers open this screen with Companion.start(context, year, month).
     */
    public static final Launcher Companion = new Launcher(null);
    /**
     * Intent extra keys read in onCreate; year defaults to 0 and month to -1 when absent.
     */
    public static final String EXTRA_MONTH = "month";
    public static final String EXTRA_YEAR = "year";

    /**
     * Created in onCreate and added as a lifecycle observer; loads lists and recomputes
     * statistics, replying through onGetList and onRefreshStat.
     */
    private BudgetManagePresenterImpl presenter;
    /**
     * False until the first pull-to-refresh has run, so only the first load passes false to
     * loadList.
     */
    private boolean hasRefreshed;
    /**
     * Month on display; set once in onCreate and changed only through the month dialog callback.
     */
    private DateFilter dateFilter;
    private PtrRecyclerView recyclerView;
    private TextView monthView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Built lazily on the first tap of the month label and reused afterwards.
     */
    private ChooseMonthDialog chooseMonthDialog;
    /**
     * True once any budget has been edited since the last save; set only through setLoading, so it
     * stays false for non-VIP accounts and decides whether back triggers a save.
     */
    private boolean loading;

    /**
     * Lazy map from view id to view used by _$_findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Server ids of budgets whose limit was set to zero or less; sent with the next submit, and an
     * id is added only once.
     */
    private final ArrayList<Long> removedBudgetIds = new ArrayList<>();
    /**
     * The one budget model for this screen, shared with the adapter; each edit changes it in place
     * and then notifies the adapter.
     */
    private final BudgetSet budgetSet = new BudgetSet();

    /**
     * Starts true, so checkTotalBudget shows no notice until changeLimit clears it; each notice
     * sets it back to true, so at most one notice follows each cleared edit.
     */
    private boolean tipShown = true;
    /**
     * The adapter reads budgetSet directly; each listener callback returns early when
     * VipPermissions.checkVipToastOnly returns true.
     */
    private final BudgetAdapter adapter = new BudgetAdapter(budgetSet, null,
            new BudgetAdapter.BudgetAdapterListener() {
                @Override
                public void onEditFull(View view, Budget budget) {
                    if (VipPermissions.INSTANCE.checkVipToastOnly()) {
                        return;
                    }

                    // A holder is used so the input listener below sees the budget even after it
                    // is replaced by a newly built one.
                    Ref.ObjectRef<Budget> budgetR = new Ref.ObjectRef<>();
                    budgetR.element = budget;
                    if (budgetR.element == null) {
                        // With no full budget yet, one is built for the displayed year and month
                        // with type value 1, and changeLimit receives it once an amount is
                        // entered.
                        budgetR.element = Budget.newForFull(1, Budget.buildTypeInfo(dateFilter.getYear(), dateFilter.getMonth()));
                    }
                    showInputSheet(getString(R.string.budget_full_limit),
                            getString(R.string.budget_input_hint), FunctionUtils.getString(R.string.str_save),
                            new NumberInputDialog.Listener() {
                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onInput(NumberInputDialog sheet, double input) {
                                    // Applies the amount through changeLimit, which runs the
                                    // checks and marks the screen edited.
                                    changeLimit(budgetR.element, input);
                                }
                            });
                }

                @Override
                public void onEditCategory(View view, Budget budget) {
                    if (VipPermissions.INSTANCE.checkVipToastOnly()) {
                        return;
                    }

                    // Tapping a category budget opens its bill list, and the limit is edited from
                    // that sheet.
                    showBillList(budget);
                }

                @Override
                public void onAddCategory() {
                    if (VipPermissions.INSTANCE.checkVipToastOnly()) {
                        return;
                    }

                    List<Budget> budgetList = budgetSet.getBudgetList();
                    Intrinsics.checkNotNullExpressionValue(budgetList, "budgetSet.budgetList");

                    // Category ids that already have a budget in budgetSet; passed to the selector
                    // as its selected set.
                    final HashSet<Long> selectedCates = new HashSet<>();
                    for (Budget b : budgetList) {
                        Intrinsics.checkNotNullExpressionValue(b, "b");
                        if (b.isCategoryBudget()) {
                            selectedCates.add(b.getCategoryId());
                        }
                    }

                    BookManager instance = BookManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance, "BookManager.getInstance()");
                    long currentBookId = instance.getCurrentBookId();
                    CategorySelectFragment.CategorySelectCompanion.OnCategoryChosenListener categoryChosenListener = new CategorySelectFragment.CategorySelectCompanion.OnCategoryChosenListener() {
                        @Override
                        public void onChooseCategory(final CategorySelectFragment sheet, final Category category) {
                            Intrinsics.checkNotNullParameter(sheet, "sheet");
                            Intrinsics.checkNotNullParameter(category, "category");

                            // The selector is dismissed before the amount sheet opens, so only one
                            // sheet is on screen.
                            sheet.dismiss();
                            final String title = FunctionUtils.getString(R.string.budget) + " " + category.getName();
                            showInputSheet(title, FunctionUtils.getString(R.string.budget_input_hint), FunctionUtils.getString(R.string.str_save), new NumberInputDialog.Listener() {
                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onInput(NumberInputDialog sheet, double input) {
                                    Intrinsics.checkNotNullParameter(sheet, "sheet");
                                    addCategoryBudget(category, input);
                                }
                            });
                        }
                    };
                    CategorySelectFragment sheet = new CategorySelectFragment(
                            currentBookId,
                            selectedCates,
                            getString(R.string.budget_select_category),
                            true,
                            0,
                            categoryChosenListener
                    );
                    sheet.show(getSupportFragmentManager(), "choose_cate_sheet");
                }
            });

    /**
     * 标记预算已修改:修改后禁用下拉刷新并隐藏月份,非会员不处理
     */
    private final void setLoading(boolean loading) {
        // Non-VIP accounts return here, so the edited flag and the refresh and month views are
        // left unchanged.
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "AccountManager.getInstance()");
        if (!instance.isVip()) {
            return;
        }

        this.loading = loading;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
        }
        // Disabling pull-to-refresh while edited keeps a reload from replacing unsaved values
        // through onGetList.
        swipeRefreshLayout.setEnabled(!loading);

        TextView maToolbarMonth = this.monthView;
        if (maToolbarMonth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("monthView");
        }
        // 4 is View.INVISIBLE and 0 is View.VISIBLE; the hidden month label takes no taps, so the
        // month cannot change while edits are pending.
        maToolbarMonth.setVisibility(loading ? 4 : 0);
    }

    /**
     * 判断本次预算是否超过总预算,超过时只提示一次
     * @param oldBudget 旧的预算
     * @param newOne 新的预算
     *
     * @return 超过总预算并弹出提示时返回false
     */
    private final boolean checkTotalBudget(Budget oldBudget, double newOne) {
        // Only category budgets are checked, and only when a full budget exists with a positive
        // limit.
        if (oldBudget.isCategoryBudget() && budgetSet.getFullBudget() != null) {
            Budget fullBudget = budgetSet.getFullBudget();
            Intrinsics.checkNotNullExpressionValue(fullBudget, "budgetSet.fullBudget");
            if (fullBudget.getMoney() > 0) {
                if (!this.tipShown) {
                    // Category total after the edit: with categories at 800, this budget at 200, a
                    // new value of 500 and a full limit of 1000, 800 - 200 + 500 = 1100 > 1000, so
                    // the notice shows and false is returned.
                    double totalCateLimit = (budgetSet.getTotalCateLimit() - oldBudget.getMoney()) + newOne;
                    Budget fullBudget2 = budgetSet.getFullBudget();
                    Intrinsics.checkNotNullExpressionValue(fullBudget2, "budgetSet.fullBudget");
                    if (totalCateLimit > fullBudget2.getMoney()) {
                        BudgetManageAct budgetManageAct = this;
                        // Set before showing the dialog, so further checks do not stack notices
                        // until changeLimit clears the flag again.
                        this.tipShown = true;
                        DialogHelper dialogHelper = DialogHelper.INSTANCE;
                        String string = FunctionUtils.getString(R.string.str_tip);
                        Intrinsics.checkNotNullExpressionValue(string, "FunctionUtils.getString(R.string.str_tip)");
                        String string2 = FunctionUtils.getString(R.string.str_budget_over_total_budget);
                        Intrinsics.checkNotNullExpressionValue(string2, "FunctionUtils.getString(…budget_over_total_budget)");
                        dialogHelper.buildSimpleConfirmDialog(budgetManageAct, string, string2, null).show();
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * 首次进入时显示使用说明
     */
    private final void showTipsIfNeeded() {
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "AccountManager.getInstance()");
        // The flag is saved before the guide opens, so the guide is scheduled only while the
        // stored flag is still false.
        if (!instance.isVipNever() && !PrefUtils.getBoolean("budget_show_tips", false)) {
            PrefUtils.save("budget_show_tips", Boolean.valueOf(true));
            // The guide opens 400 ms later through a runnable posted to the toolbar.
            toolbar.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    openBudgetGuide();
                }
            }, 400L);
        }
    }

    /**
     * 非会员显示示例数据时,显示会员入口
     */
    private final void showVipEntry() {
        // The stub is inflated only on the non-VIP path; a click on the inflated entry opens
        // VipInfoActivity.
        ViewStub stub = (ViewStub) fview(R.id.stub_vip);
        if (stub != null) {
            stub.inflate().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    openActivity(VipInfoActivity.class);
                }
            });
        }
    }

    /**
     * 切换月份
     */
    private final void showMonthDialog() {
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "AccountManager.getInstance()");
        // Non-VIP accounts cannot switch months.
        if (!instance.isVip()) {
            return;
        }

        ChooseMonthDialog currentDialog = this.chooseMonthDialog;
        if (currentDialog == null) {
            DateFilter filter = this.dateFilter;
            if (filter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
            }

            int year = filter.getYear();
            filter = this.dateFilter;
            if (filter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
            }

            int month = filter.getMonth();
            // The dialog takes a zero-based month while DateFilter holds months from 1, hence the
            // -1 here and the +1 in the callback; March is 3 in the filter and 2 in the dialog.
            this.chooseMonthDialog = new ChooseMonthDialog(this, year, month - 1);
            ChooseMonthDialog dialog = this.chooseMonthDialog;
            if (dialog == null) {
                Intrinsics.throwNpe();
            }

            dialog.setWithNextYear(true);
            dialog = this.chooseMonthDialog;
            if (dialog == null) {
                Intrinsics.throwNpe();
            }

            dialog.setOnChoosedListener(new ChooseMonthDialog.OnDateChoosedListener() {
                @Override
                public void onMonthChoosed(int year, int month) {
                    ChooseMonthDialog datePickerDialog = chooseMonthDialog;
                    if (datePickerDialog != null) {
                        datePickerDialog.hide();
                    }

                    int mo = month + 1;
                    // Work happens only when the month or year differs; startRefresh reaches
                    // onRefresh, which reloads through the presenter.
                    if (dateFilter.getMonth() != mo || dateFilter.getYear() != year) {
                        dateFilter.setMonthFilter(year, mo);
                        updateMonthText();
                        recyclerView.startRefresh();
                    }
                }

                @Override
                public void onYearChoosed(int year) {

                }
            });
        }

        ChooseMonthDialog chooseMonthDialog = this.chooseMonthDialog;
        if (chooseMonthDialog == null) {
            Intrinsics.throwNpe();
        }

        chooseMonthDialog.show();
    }

    /**
     * 提交请求
     */
    private final void saveBudgets() {
        // Both error and finish paths call clearDialog, so the progress dialog from onBackPressed
        // is handled on either outcome.
        RequestListener requestListener = new RequestListener<ValueResponse<BudgetListData>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                clearDialog();
            }

            @Override
            public void onExecuteRequest(ValueResponse<BudgetListData> response) {
                super.onExecuteRequest(response);
                // On success, the returned budgets are stored in BudgetCache under the logged-in
                // user, the current book and the displayed month.
                if (response != null && response.isSuccess()) {
                    BudgetCache cate;
                    cate = new BudgetCache();
                    AccountManager accountManager = AccountManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(accountManager, "AccountManager.getInstance()");
                    String userid = accountManager.getLoginUserID();
                    BookManager bookManager = BookManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(bookManager, "BookManager.getInstance()");
                    long currentBookId = bookManager.getCurrentBookId();

                    cate.saveMonthBudgets(userid, currentBookId, dateFilter, response.getData().budgets);
                }
            }

            @Override
            public void onFinish(ValueResponse<BudgetListData> response) {
                // After the request, the progress dialog is cleared, the edited flag dropped, the
                // returned list shown, the change broadcast with year and month, and the activity
                // finished.
                super.onFinish(response);
                clearDialog();
                setLoading(false);

                BudgetSet set = budgetSet;
                if (response == null) {
                    Intrinsics.throwNpe();
                }
                set.setBudgetList(response.getData().budgets);
                adapter.notifyDataSetChanged();
                BroadcastSender.sendBudgetChanged(dateFilter.getYear(), dateFilter.getMonth());
                finish();
            }
        };

        BudgetApi budgetApi = new BudgetApi();

        AccountManager accountManager = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(accountManager, "AccountManager.getInstance()");
        String userId = accountManager.getLoginUserID();
        BookManager bookManager = BookManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(bookManager, "BookManager.getInstance()");
        long bookId = bookManager.getCurrentBookId();

        // The whole current list and every removed id for the month are submitted together in one
        // request.
        List budgetList = budgetSet.getBudgetList();
        ArrayList<Long> removedIds = this.removedBudgetIds;
        DateFilter filter = dateFilter;
        if (filter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        // The request is registered through addRequest; its results arrive in the listener above.
        this.addRequest(budgetApi.submit(userId, bookId, budgetList, removedIds, filter, requestListener));
    }

    /**
     * 更新上面的月份
     */
    private final void updateMonthText() {
        DateFilter filter = this.dateFilter;
        TextView textView;
        if (filter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        int month = filter.getMonth();
        // Months below 10 get a leading zero: month 3 shows "03月" and month 11 shows "11月".
        if (month < 10) {
            textView = this.monthView;
            if (this.monthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("monthView");
                return;
            }

            textView.setText("0" + month + "月");
        } else {
            textView = this.monthView;
            if (this.monthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("monthView");
                return;
            }

            textView.setText(month + "月");
        }
    }

    /**
     * 显示使用帮助
     */
    private final void openBudgetGuide() {
        String budgetGuideUrl = RemoteConfig.getBudgetGuideUrl();
        // The guide opens only when the remote URL is non-empty and FunctionUtils.canShowWebPage
        // allows it.
        if (!TextUtils.isEmpty(budgetGuideUrl) && FunctionUtils.canShowWebPage()) {
            WebViewActivity.start(this, budgetGuideUrl, null,
                    this.getResources().getColor(R.color.white));
        }

    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back shows a progress dialog and saves; the default back handling
        // runs only when that dialog is dismissed.
        if (this.loading) {
            Dialog dialog = DialogHelper.INSTANCE.buildSimpleProgressDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    BudgetManageAct.super.onBackPressed();
                }
            });
            this.showDialog(dialog);
            this.saveBudgets();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public int getLayout() {
        return R.layout.act_budget_manage;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_budget_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.budget_manage_title);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // The extras are used only when the year is positive and the month is zero or more;
        // otherwise the current month filter is used.
        DateFilter filter = null;
        if (getIntent() != null) {
            Intent intent = getIntent();

            if (intent == null) {
                Intrinsics.throwNpe();
            }
            int year = intent.getIntExtra(EXTRA_YEAR, 0);

            intent = getIntent();
            if (intent == null) {
                Intrinsics.throwNpe();
            }
            int month = intent.getIntExtra(EXTRA_MONTH, -1);
            if (year > 0 && month >= 0) {
                filter = new DateFilter();
                // The month extra goes straight to setMonthFilter, so callers must use
                // DateFilter's month numbering.
                filter.setMonthFilter(year, month);
            }

        }

        if (filter == null) {
            filter = DateFilter.newMonthFilter();
        }

        if (filter == null) {
            Intrinsics.throwNpe();
        }

        this.dateFilter = filter;
        // The presenter is added as a lifecycle observer so it follows this activity's lifecycle.
        presenter = new BudgetManagePresenterImpl(this);
        Lifecycle lifecycle = getLifecycle();
        BudgetManagePresenterImpl impl = this.presenter;
        if (impl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        lifecycle.addObserver(impl);
        Object view = fview(R.id.swipe_refresh_layout);
        Intrinsics.checkNotNullExpressionValue(view, "fview(R.id.swipe_refresh_layout)");
        this.refreshLayout = (SwipeRefreshLayout) view;
        view = fview(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue(view, "fview(R.id.recyclerview)");
        this.recyclerView = (PtrRecyclerView) view;
        RecyclerView rv = recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        // 1 is RecyclerView.VERTICAL; items are not reversed.
        rv.setLayoutManager(new LinearLayoutManager(this, 1, false));
        PtrRecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
        }

        // Binding the swipe layout lets a pull reach the onRefresh listener set below.
        recyclerView2.bindSwipeRefresh(swipeRefreshLayout);
        recyclerView2 = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        // The list is a single page with no load-more.
        recyclerView2.setLoadMoreEnabled(false);
        recyclerView2 = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        recyclerView2.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                // The first load passes false and later ones pass true; the flag is set after the
                // call.
                presenter.loadList(dateFilter, hasRefreshed);
                hasRefreshed = true;
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView2 = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        recyclerView2.setAdapter(this.adapter);
        view = fview(R.id.main_toolbar_month, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showMonthDialog();
            }
        });
        Intrinsics.checkNotNullExpressionValue(view, "fview(R.id.main_toolbar_…month) { onClickMonth() }");
        this.monthView = (TextView) view;
        AccountManager accountManager = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(accountManager, "AccountManager.getInstance()");
        // VIP accounts start a refresh that loads the month through onRefresh and show the month
        // label.
        if (accountManager.isVip()) {
            PtrRecyclerView ptrRecyclerView = this.recyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
            }

            ptrRecyclerView.startRefresh();
            this.updateMonthText();
        } else {
            SwipeRefreshLayout layout = this.refreshLayout;
            if (refreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
            }

            layout.setEnabled(false);
            // Non-VIP accounts see generated demo budgets with refresh disabled; 8 is View.GONE
            // for the month label.
            this.budgetSet.setBudgetList(BudgetSet.generateDemo());
            this.adapter.notifyDataSetChanged();
            TextView monthText = this.monthView;
            if (monthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("monthView");
            }

            monthText.setVisibility(8);
            this.showVipEntry();
        }

        // A bill submitted or deleted elsewhere reloads the month with isRefresh false, leaving
        // the refresh indicator alone; onGetList then replaces the list.
        this.registerActionReceiver((BaseActionReceiver) (new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                presenter.loadList(dateFilter, false);
            }
        }), new String[]{"com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete"});
        this.showTipsIfNeeded();
    }

    @Override
    public void onGetList(BudgetListData info, boolean isRefresh) {
        // Only refresh loads stop the pull indicator.
        if (isRefresh) {
            PtrRecyclerView rv = this.recyclerView;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
            }

            rv.onRefreshComplete();
        }

        if (info == null) {
            ToastUtils.getInstance().showToast("Budget Error");
        } else {
            // A month with no budgets gets defaults from parseDefault for the displayed year and
            // month; otherwise the reply's list replaces the current one.
            if (CollectionUtils.isEmpty(info.budgets)) {
                BudgetSet set = this.budgetSet;
                DateFilter filter = this.dateFilter;
                if (dateFilter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
                }

                int year = filter.getYear();
                filter = this.dateFilter;
                if (dateFilter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
                }

                set.parseDefault(year, filter.getMonth());
            } else {
                this.budgetSet.setBudgetList(info.budgets);
            }

            // Daily statistics from the reply are passed to the adapter in both cases before
            // redrawing.
            this.adapter.setDailyStat(info.dayStatistics);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            Intrinsics.throwNpe();
        }
        // The tool menu item opens the budget guide; the superclass result is returned for every
        // item.
        if (item.getItemId() == R.id.menu_tool) {
            openBudgetGuide();
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onRefreshStat(BudgetListData info) {
        // Reply to refreshBudgetStat after an edit; only daily statistics are taken, so the
        // locally edited budgetSet is kept.
        if (info == null) {
            ToastUtils.getInstance().showToast("Budget Error");
        } else {
            this.adapter.setDailyStat(info.dayStatistics);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 弹出该分类的账单列表,可在其中修改预算
     */
    private final void showBillList(final Budget b) {
        // Budgets without a category open nothing.
        Category budgetCategory = b.getCategory();
        if (budgetCategory != null) {
            final String title = FunctionUtils.getString(R.string.budget) + " " + budgetCategory.getName();
            CategoryBillListSheet sheet = CategoryBillListSheet.Companion.newInstance(budgetCategory, budgetCategory.isParentCategory(), this.dateFilter);
            sheet.setCallback(new CategoryBillListSheet.EditBudgetListener() {
                @Override
                public void onEditBudget(final CategoryBillListSheet curSheet, final Category category) {
                    Intrinsics.checkNotNullParameter(curSheet, "sheet");
                    Intrinsics.checkNotNullParameter(category, "category");

                    // The bill list is dismissed before the amount sheet opens.
                    curSheet.dismiss();
                    showInputSheet(title, FunctionUtils.getString(R.string.budget_input_hint), FunctionUtils.getString(R.string.str_save), new NumberInputDialog.Listener() {
                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onInput(NumberInputDialog sheet, double input) {
                            // The amount is applied to the budget that was tapped, through the
                            // same changeLimit path as other edits.
                            changeLimit(b, input);
                        }
                    });
                }
            });
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            if (supportFragmentManager == null) {
                Intrinsics.throwNpe();
            }

            sheet.show(supportFragmentManager, "bill_list_sheet");
        }

    }

    /**
     * 添加一个分类预算
     */
    private final void addCategoryBudget(Category category, double money) {
        DateFilter filter = dateFilter;
        if (dateFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        int year = filter.getYear();
        filter = this.dateFilter;
        if (dateFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        // A new category budget for the displayed month, with the same type value 1 used for a new
        // full budget.
        Budget b = Budget.newForCategory(category, 1, Budget.buildTypeInfo(year, filter.getMonth()));
        Intrinsics.checkNotNullExpressionValue(b, "b");
        checkTotalBudget(b, money);
        BillRepository billRepository = new BillRepository();
        long id = category.getId();
        DateFilter statFilter = this.dateFilter;
        if (dateFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        int statYear = statFilter.getYear();
        statFilter = this.dateFilter;
        if (dateFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        // The used amount is taken from locally stored bills for this category and month, so the
        // new row shows spending before any reload.
        b.setUsed(billRepository.getTotalSpendByCategory(id, statYear, statFilter.getMonth()));
        budgetSet.setBudgetLimit(b, money);
        BudgetManagePresenterImpl impl = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        List budgetList = budgetSet.getBudgetList();
        Intrinsics.checkNotNullExpressionValue(budgetList, "budgetSet.budgetList");
        DateFilter currentFilter = this.dateFilter;
        if (dateFilter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
        }

        // The presenter recomputes statistics for the edited list; the result arrives in
        // onRefreshStat.
        impl.refreshBudgetStat(budgetList, currentFilter);
        setLoading(true);
    }

    /**
     * 改变限额,金额不大于0时记录需删除的预算
     */
    private final void changeLimit(Budget b, double money) {
        try {
            checkTotalBudget(b, money);
            // The full limit may not drop below the category total: with categories at 300 and
            // 500, setting the full limit to 600 shows a toast and changes nothing.
            if (b.isFullBudget() && money < budgetSet.getTotalCateLimit()) {
                ToastUtils.getInstance().showToastRes(R.string.str_budget_cannot_less_than_category);
            } else {
                // Only budgets with a positive server id are queued for removal; a budget built
                // locally here is not.
                if (money <= 0 && b.getBudgetId() != null && b.getBudgetId() > 0L && !this.removedBudgetIds.contains(b.getBudgetId())) {
                    this.removedBudgetIds.add(b.getBudgetId());
                }

                // Cleared after the check, so the next edit's check may show the over-total notice
                // again.
                tipShown = false;
                budgetSet.setBudgetLimit(b, money);
                BudgetManagePresenterImpl impl = this.presenter;
                if (this.presenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                }

                List budgetList = budgetSet.getBudgetList();
                Intrinsics.checkNotNullExpressionValue(budgetList, "budgetSet.budgetList");
                DateFilter filter = this.dateFilter;
                if (dateFilter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dateFilter");
                }

                impl.refreshBudgetStat(budgetList, filter);
                this.setLoading(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示金额输入框
     */
    private final void showInputSheet(String title, String label, String confirmText, NumberInputDialog.Listener listener) {
        // Each call builds a new dialog and shows it under the same tag.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        NumberInputDialog dialog = new NumberInputDialog(title, label, confirmText, listener);
        dialog.show(fragmentManager, "input_number_sheet");
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Lookups are cached per id; a null result is stored too, and a null entry is looked up again
     * on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * 启动预算管理界面
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The year and month go to onCreate as extras; a year of zero or less or a negative month
         * falls back to the current month.
         */
        public final void start(Context context, int year, int month) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, BudgetManageAct.class);
            intent.putExtra(EXTRA_YEAR, year);
            intent.putExtra(EXTRA_MONTH, month);
            context.startActivity(intent);
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}

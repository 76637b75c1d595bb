/*
 * Shows a paged, month-grouped list of bills where the user checks bills and either submits them
 * for reimbursement (page position 0) or completes a pending reimbursement (any other position).
 * Pull-to-refresh and load-more call the presenter, and its results come back through onGetList
 * into billHolder, the model the adapter draws from. Each check change drives the sliding bottom
 * bar, the select-all state and the total shown on the action button. For exactly one selected
 * bill the user may override its amount (selectedMoney, -1 meaning none) and date (selectedDate),
 * which submitBaoXiao passes on. Bill edit and delete broadcasts keep the list in step.
 */
package com.brarara.qianji.bill.baoxiao;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.receiver.BaseActionReceiver;
import app.ui.empty.EmptyItem;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;
import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.categoryselect.NumberInputDialog;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.bill.group.MonthBillList;
import com.brarara.qianji.bill.group.MonthGroup;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener;
import com.brarara.qianji.ui.bill.adapter.GroupBillAdapter;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoXiaoListFragment extends BaseFragment implements BxManageView {
    private PtrRecyclerView billRecyclerView;
    private GroupBillAdapter billAdapter;

    /**
     * The adapter is built on this same instance, so every change made here shows only after a
     * notify call on billAdapter.
     */
    private GroupedBillList<MonthGroup> billHolder = new MonthBillList(-1L);
    /**
     * 0 selects the submit-for-reimbursement page and any other value the pay page; see isBaoXiao.
     */
    private int pagePos = 0;
    View bottomBar;
    private TextView selectAllView;
    private TextView baoXiaoButton;
    private TextView payButton;

    /**
     * True only until the first onRefresh has reached the presenter, so only that refresh passes
     * true.
     */
    private boolean firstRefresh = true;

    private BillDetailDialog billPreviewSheet;
    private BxManagePresenterImpl presenter;

    //金额
    double selectedMoney = -1;
    //日期
    private Calendar selectedDate = null;
    /**
     * Created on first use and then reused for every later submit.
     */
    private ChooseAssetFragment assetChooseSheet;

    /**
     * The page position travels in the arguments and is read back in initViews; a fragment without
     * arguments falls back to page 0.
     */
    public static BaoXiaoListFragment newInstance(int pagePos) {
        Bundle arg = new Bundle();
        arg.putInt("page_pos", pagePos);

        BaoXiaoListFragment f = new BaoXiaoListFragment();
        f.setArguments(arg);
        return f;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_bill_baoxiao_list;
    }

    @Override
    public List<Bill> getBillList() {
        return billHolder.getBillList();
    }

    @Override
    public void initViews() {
        Bundle arg = getArguments();
        if (arg != null) {
            this.pagePos = arg.getInt("page_pos", 0);
        }
        SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) fview(R.id.fragment_bill_list_root);
        billRecyclerView = (PtrRecyclerView) fview(R.id.ptr_recyclerview);
        billRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
        billRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        billRecyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                // initPresenter creates the presenter before it starts the refresh, so this check
                // only drops refreshes that come earlier.
                if (presenter != null) {
                    presenter.refresh(firstRefresh);
                    firstRefresh = false;
                }
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    //获取最后一条账单
                    List<Bill> list = billHolder.getBillList();
                    // The last loaded bill is the cursor for the next page; with an empty list no
                    // load-more request is sent.
                    if (!list.isEmpty()) {
                        Bill lastBill = list.get(list.size() - 1);
                        presenter.loadMore(lastBill);
                    }
                }
            }
        });

        bottomBar = fview(R.id.bottom_bar_layout);

        billAdapter = new GroupBillAdapter(this.billHolder, true);
        billAdapter.setLoadMoreView(new DefaultLoadMoreView());
        billAdapter.setInEditMode(true);
        // The empty-state text depends on the page: no bills to reimburse on page 0, nothing
        // awaiting payment elsewhere.
        billAdapter.setEmptyView(EmptyItem.createWithText(isBaoXiao() ? R.string.no_baoxiao : R.string.no_wait_pay));

        billAdapter.setOnItemCheckChangedListener((button, isChecked, pos) -> {
            Set<Bill> sets = billAdapter.getSelectedBills();

            boolean setEmpty = sets.isEmpty();
            if (setEmpty) {
                // With nothing selected, any custom amount is dropped, so it never carries over to
                // a later selection.
                selectedMoney = -1;
                ViewAnimUtils.hideViewToBottomFast(bottomBar);
            } else {
                ViewAnimUtils.showViewFromBottomFast(bottomBar);
                // Only called with a non-empty set, so updateActionButtons can rely on at least
                // one selected bill.
                updateActionButtons(sets);
            }
            //修改状态栏颜色
            StatusBarUtils.setColor(getActivity(),
                    setEmpty ? ThemeColors.getColorWindowBackground(getContext())
                            : ThemeColors.getColorSurface(getContext()));

            //更新文本
            updateMoneyText();

            //全选文本
            boolean selectedAll = billHolder.countOfBills() == billAdapter.getSelectedBills().size();
            // The label offers the opposite action: it reads "unselect all" while every loaded
            // bill is checked.
            selectAllView.setSelected(selectedAll);
            selectAllView.setText(selectedAll ? R.string.unselect_all : R.string.select_all);
        });

        billAdapter.setOnBillAdapterListener(createBillClickListener());

        billAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged only fires for full data-set notifications, such as after a refresh or
                // removeBill, not for notifyItemRemoved.
                super.onChanged();
                //有可能全部删除
                if (billAdapter.getSelectedBills().isEmpty() || billAdapter.getDataCount() == 0) {
                    ViewAnimUtils.hideViewToBottomFast(bottomBar);
                }
            }
        });

        billRecyclerView.setAdapter(billAdapter);

        //全选
        selectAllView = (TextView) fviewWithClick(R.id.select_all_button, view -> {
            // The toggle reads the current state first: if all bills are checked, all are cleared;
            // otherwise all are checked.
            boolean selected = billHolder.countOfBills() == billAdapter.getSelectedBills().size();
            selectAllView.setSelected(!selected);
            selectAllView.setText(selected ? R.string.select_all : R.string.unselect_all);
            billAdapter.setSelectAll(!selected);
            updateMoneyText();
        });

        //报销
        baoXiaoButton = (TextView) fviewWithClick(R.id.baoxiao_button, view -> {
            if (billAdapter.getSelectedBills().isEmpty()) {
                ToastUtils.getInstance().showToast(R.string.baoxiao_bills_foremost);
                return;
            }
            // When the asset feature is on, the user first picks the account to credit and the
            // submit runs from the sheet's listener; otherwise no account is sent.
            if (UserSwitch.isAssetOpened()) {
                showChooseAssetSheet();
            } else {
                // Seconds are passed, not milliseconds: 90,500 ms becomes 90 by integer division,
                // and -1 stands for no chosen date.
                submitBaoXiao(billAdapter.getSelectedBills(),
                        null,
                        selectedMoney,
                        selectedDate != null ? selectedDate.getTimeInMillis() / 1000 : -1);
            }


        });


        payButton = (TextView) fviewWithClick(R.id.pay_button, view -> payBaoXiaoSelected());

        //显示/不显示
        baoXiaoButton.setVisibility(isBaoXiao() ? View.VISIBLE : View.GONE);
        // The two action buttons are exclusive, so a page shows exactly one of them.
        payButton.setVisibility(isBaoXiao() ? View.GONE : View.VISIBLE);

        // The presenter must exist before startRefresh, since the onRefresh that startRefresh
        // leads to ignores calls while the presenter is null.
        initPresenter();
        registerBroadcastReceiver();
    }


    private void showChooseAssetSheet() {
        if (assetChooseSheet == null) {
            assetChooseSheet = new ChooseAssetFragment();
            assetChooseSheet.setConfigs(true);
            assetChooseSheet.setTitle(R.string.choose_qt_from_asset);
            assetChooseSheet.setOnChooseAssetListener((dialog, asset) -> {
                // The choice can arrive after the fragment has left its activity; then nothing is
                // submitted.
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();

                // The selection is read when the asset is chosen, not when the sheet opened.
                Set<Bill> selected = billAdapter.getSelectedBills();
                submitBaoXiao(selected,
                        asset,
                        selectedMoney,
                        selectedDate != null ? selectedDate.getTimeInMillis() / 1000 : -1);
            });
        }

        assetChooseSheet.show(getFragmentManager(), "choose_asset_sheet");
    }


    private void showDatePicker() {
        ChooseDateView view = (ChooseDateView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_choose_date, null);

        //最大日期：一年后
        Calendar maxDate = Calendar.getInstance();
        // The upper bound is this moment one year ahead.
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 1);
        view.setMaxDate(maxDate.getTimeInMillis());

        //最小日期：15年前
        Calendar minDate = Calendar.getInstance();
        // -16 + 1 gives the current year minus 15, matching the fifteen-years-back note above.
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 16 + 1);
        view.setMinDate(minDate.getTimeInMillis());


        // With bill time turned off the picker shows only a date, and setting a date closes the
        // dialog at once; with time on, the dialog stays open until confirmed.
        view.setEnableTime(UserSwitch.isBillTimeOpend());
        MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(getContext());
        builder.setPositiveButton(R.string.str_sure, (dialog, which) -> setSelectedDate(view.getYear(), view.getMonth(), view.getDayOfMonth(), view.getHour(), view.getMinute()))
               .setNegativeButton(R.string.str_cancel, null);
        builder.setView(view);
        final Dialog dialog = builder.create();

        view.setOnDateSetListener((year, month, dayOfMonth, hourOfDay, minute) -> {
            if (!UserSwitch.isBillTimeOpend()) {
                dialog.dismiss();
            }
            setSelectedDate(year, month, dayOfMonth, hourOfDay, minute);
        });

        // Opening the picker with no date yet stores the current time as selectedDate, so a submit
        // made after cancelling still carries that time.
        Calendar dateCalendar = selectedDate;
        if (dateCalendar == null) {
            dateCalendar = Calendar.getInstance();
            selectedDate = dateCalendar;
        }
        view.setDate(dateCalendar);
        view.setTime(dateCalendar.get(Calendar.HOUR_OF_DAY), dateCalendar.get(Calendar.MINUTE));
        showDialog(dialog);

    }

    /**
     * Tapping a bill body opens its preview; the checkbox is handled separately by the
     * check-change listener.
     */
    private BillAdapterListener<MonthGroup> createBillClickListener() {
        return new DefaultItemClickListener<MonthGroup>() {
            @Override
            public void onBillClicked(View view, Bill bill, int pos) {
                showBillPreview(bill);
            }
        };
    }

    /**
     * Closes the preview sheet if it is showing; the result is false in every case.
     */
    private boolean dismissBillPreview() {
        if (billPreviewSheet != null && billPreviewSheet.isVisible()) {
            billPreviewSheet.dismiss();
        }
        return false;
    }

    @Override
    public boolean isBaoXiao() {
        return pagePos == 0;
    }


    private void registerBroadcastReceiver() {
        BaseActionReceiver billReceiver = new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                //编辑/删除账单
                handleBillBroadcast(intent);
            }
        };
        // The receiver listens for both bill submit and bill delete actions; handleBillBroadcast
        // separates them.
        registerActionReceiver(billReceiver, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete");
    }


    private void initPresenter() {
        presenter = new BxManagePresenterImpl(this);
        bindPresenter(presenter);

        billRecyclerView.startRefresh();
    }

    @Override
    public void onGetList(List<Bill> bills, boolean hasMore, boolean isfromRemote,
                          boolean isRefresh) {
        // A remote call that yields null bills is a failure: the matching indicator stops and the
        // list stays as it was.
        if (isfromRemote && bills == null) {
            //失败
            if (isRefresh) {
                billRecyclerView.onRefreshComplete();
            } else {
                billRecyclerView.onLoadMoreComplete(false, true);
            }
            return;
        }

        // A refresh replaces the whole list, while load-more appends the next page to it.
        if (isRefresh) {
            //刷新
            this.billHolder.setBillList(bills);
        } else {
            //加载更多
            this.billHolder.append(bills);
        }

        // Only remote results stop the indicators, so a refresh served from local data keeps the
        // spinner going until remote data arrives.
        if (isfromRemote) {
            //若获取到最新数据
            if (isRefresh) {
                billRecyclerView.onRefreshComplete();
            }
            // Also run after a refresh, so the load-more footer follows the hasMore of the newest
            // page.
            billRecyclerView.onLoadMoreComplete(true, hasMore);
        }

        billAdapter.notifyDataSetChanged();
    }

    private void removeBill(Bill bill) {
        int remove = this.billHolder.remove(bill);
        if (remove >= 0) {
            billAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Keeps the preview sheet from staying open while the fragment is paused.
        dismissBillPreview();
    }

    @Override
    public void onBaoXiaoFinished(List<Bill> bills, boolean isBaoxiao) {
        dismissDialog();
        if (bills == null) {
            return;
        }
        // Each finished bill is removed on its own, with the adapter told the index billHolder
        // reports for it.
        for (Bill bill : bills) {
            int index = billHolder.remove(bill);
            billAdapter.notifyItemRemoved(index);
        }

        // After a finished action, the selection, custom amount and custom date are all cleared.
        this.resetSelection();
    }

    private void showBillPreview(Bill bill) {
        if (dismissBillPreview()) {
            return;
        }

        // A new sheet is built for every tap; delete goes through a confirmation dialog before the
        // presenter is called.
        billPreviewSheet = new BillDetailDialog();
        billPreviewSheet.setCallback(new BillDetailDialog.Companion.DeleteCallback() {
            @Override
            public void onDeleteClicked(BillDetailDialog dialog, Bill bill) {
                //删除
                Dialog deleteDialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(),
                        R.string.warning, R.string.sure_to_delete_bill,
                        (dialog1, which) -> {
                            if (presenter != null) {
                                presenter.deleteBill(bill, null);
                            }
                        });
                showDialog(deleteDialog);

                // The preview closes as the confirmation opens, leaving the confirmation as the
                // only dialog on screen.
                dismissBillPreview();
            }

        });
        billPreviewSheet.show(bill, getFragmentManager(), "bill_preview");
    }


    private void updateActionButtons(Set<Bill> selectedBills) {
        // Amount and date edits exist only on the submit page; the pay page keeps just the total.
        if (!isBaoXiao()) {
            return;
        }
        View changeMoney =
                this.bottomBar.findViewById(R.id.edit_baoxiao_money);
        View changeDate = this.bottomBar.findViewById(R.id.edit_baoxiao_date);
        // A custom amount only makes sense for one bill, so any other count clears it and hides
        // the amount editor.
        if (selectedBills.size() != 1) {
            selectedMoney = -1;
            ViewAnimUtils.hideViewToBottomFast(changeMoney);
            return;
        }

        ViewAnimUtils.showViewFromBottomFast(changeMoney);
        ViewAnimUtils.showViewFromBottomFast(changeDate);

        TextView moneyView = (TextView) bottomBar.findViewById(R.id.money_view);
        // The set holds exactly one bill here, so its first element is the selected bill.
        Bill bill = selectedBills.iterator().next();
        ViewAnimUtils.showMoney(moneyView, bill.getMoney());
        refreshDateText();

        // The dialog starts from the bill's own amount; MoneyInputCallback writes the typed value
        // back into selectedMoney.
        changeMoney.setOnClickListener(v -> new NumberInputDialog(getString(R.string.bx_money),
                getString(R.string.bx_change_money), ViewAnimUtils.getMoneyStr(bill.getMoney()),
                new MoneyInputCallback(BaoXiaoListFragment.this, moneyView, bill))
                .show(getChildFragmentManager(), "input_money_sheet"));

        changeDate.setOnClickListener(v -> showDatePicker());

    }

    /**
     * Package-visible so MoneyInputCallback can refresh the button text after an amount is
     * entered.
     */
    final void updateMoneyText() {
        //选中了多少钱
        Set<Bill> billSet = this.billAdapter.getSelectedBills();
        // The custom amount wins only on the submit page with one bill selected and selectedMoney
        // set; for two bills of 20 and 15.5 the loop gives 35.5 through ArithUtils.plus.
        double selectedTotalMoney =
                isBaoXiao() && billSet.size() == 1 && this.selectedMoney >= 0 ? this.selectedMoney :
                        -1;
        if (selectedTotalMoney < 0) {
            selectedTotalMoney = 0;
            for (Bill bill : billSet) {
                selectedTotalMoney = ArithUtils.plus(selectedTotalMoney, bill.getMoney());
            }
        }

        //报销或则待报销逻辑
        if (isBaoXiao()) {
            // Only the button visible on this page gets the new total.
            this.baoXiaoButton.setText(
                    getString(R.string.bill_baoxiao) + "(" + ViewAnimUtils.getMoneyStr(selectedTotalMoney) +
                            "元)");
        } else {
            this.payButton.setText(getString(R.string.pay_baoxiao) + "(" +
                    ViewAnimUtils.getMoneyStr(selectedTotalMoney) + "元)");
        }
    }

    /**
     * 提交报销
     */
    private void submitBaoXiao(Set<Bill> billSet, AssetAccount assetAccount, double money,
                               long time) {
        // The confirmation message names the chosen asset account when there is one; otherwise a
        // generic prompt is shown.
        MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(getActivity());
        if (assetAccount != null) {
            String account = assetAccount.getName();

            CharSequence tip = FunctionUtils.getString(R.string.bx_back_tip);
            String confirm = FunctionUtils.getString(R.string.bx_back_tip2);

            SpannableStringBuilder span = new SpannableStringBuilder();

            span.append(tip).append(account).append(confirm);

            // The colour and bold cover just the account name: with a 6-character tip and a
            // 4-character name the span runs from 6 to 10.
            span.setSpan(new ForegroundColorSpan(ThemeColors.getColorAccent(getContext())),
                    tip.length(),
                    tip.length() + account.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD),
                    tip.length(),
                    tip.length() + account.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setMessage(span);

        } else {
            builder.setMessage(R.string.sure_submit_baoxiao_message);
        }
        final JSONArray ids = new JSONArray();
        // One bill with a custom amount goes as a JSON object mapping its bill id to that amount
        // through doBaoXiaoV2; every other case sends a JSON array of ids through doBaoXiao.
        if (billSet.size() == 1 && money >= 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (billSet.size() == 1 && money >= 0) {
                    Bill bill = billSet.iterator().next();
                    jsonObject.put(bill.getBillid() + "", money);
                } else {
                    for (Bill bill : billSet) {
                        jsonObject.put(bill.getBillid() + "", -1.0);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The progress dialog opens before the presenter call; onBaoXiaoFinished dismisses it.
            builder.setTitle(R.string.submit_baoxiao_title).setPositiveButton(R.string.str_sure, (dialog, which) -> {
                        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
                        presenter.doBaoXiaoV2(jsonObject, assetAccount != null ? assetAccount.getId()
                                        .longValue() :
                                        -1, money, time);
                    }).setNegativeButton(R.string.str_cancel, (dialog, which) -> {

                    }
            );
        } else {
            for (Bill bill : billSet) {
                ids.put(bill.getBillid());
            }
            // true marks this as a reimbursement submit, unlike the false sent from
            // payBaoXiaoSelected.
            builder.setTitle(R.string.submit_baoxiao_title).setPositiveButton(R.string.str_sure, (dialog, which) -> {
                        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
                        presenter.doBaoXiao(ids, assetAccount != null ? assetAccount.getId()
                                .longValue() : -1, true, money, time);
                    }).setNegativeButton(R.string.str_cancel, (dialog, which) -> {

                    }
            );
        }
        // Nothing is sent until the user confirms this dialog.
        showDialog(builder.create());
    }

    /**
     * 清空选中
     */
    private void resetSelection() {
        selectedDate = null;
        selectedMoney = -1;
        billAdapter.setSelectAll(false);
        selectAllView.setSelected(false);
        updateMoneyText();
    }


    /**
     * 确认报销或则完成待报销
     */
    private void payBaoXiaoSelected() {
        final Set<Bill> billSet = billAdapter.getSelectedBills();
        if (billSet.isEmpty()) {
            ToastUtils.getInstance().showToast(R.string.bill_baoxiao_foremost);
            return;
        }
        // Paying sends only ids, with -1 for account, amount and time, so the custom amount and
        // date are not used here.
        JSONArray ids = new JSONArray();
        for (Bill bill : billSet) {
            ids.put(bill.getBillid());
        }
        Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(),
                getString(R.string.pay_baoxiao),
                getString(R.string.str_complete_baoxiao_sure),
                (dialog1, which) -> presenter.doBaoXiao(ids, -1, false, -1, -1));
        showDialog(dialog);
    }


    private void refreshDateText() {
        TextView dateView = (TextView) bottomBar.findViewById(R.id.date_view);
        if (selectedDate == null) {
            // Falls back to the current moment when no date has been picked yet, and keeps it as
            // selectedDate.
            selectedDate = Calendar.getInstance();
        }
        if (UserSwitch.isBillTimeOpend()) {
            dateView.setText(DateUtils.formatDateTime(selectedDate.getTimeInMillis()));
        } else {
            dateView.setText(DateUtils.formatDate(selectedDate));
        }
    }

    private void handleBillBroadcast(Intent intent) {
        boolean isEdit;
        switch (intent.getAction()) {
            case "com.free2017.broadcast.bill.submit":
                //修改账单
                Bill billModify = intent.getParcelableExtra("data");
                isEdit = intent.getBooleanExtra("is_edit", false);
                // Only edits of bills already in this list matter; new bills and bills not loaded
                // are ignored.
                if (billModify == null || !isEdit || !this.billHolder.contains(billModify)) {
                    return;
                }

                // A bill still flagged for reimbursement is updated in place, while one no longer
                // flagged leaves the list.
                if (billModify.isBaoXiao()) {
                    this.billHolder.change(billModify);
                    this.billAdapter.notifyDataSetChanged();
                } else {
                    removeBill(billModify);
                }
                break;
            case "com.free2017.broadcast.bill.delete":
                Bill bill = intent.getParcelableExtra("data");

                // Only deleted bills flagged for reimbursement are removed here.
                if (bill != null && bill.isBaoXiao()) {
                    removeBill(bill);
                }
                break;
        }
    }

    private void setSelectedDate(int year, int month, int dayOfMonth, int hour, int minute) {
        if (this.selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }

        // month goes straight into Calendar.MONTH, which counts from 0 for January; seconds and
        // milliseconds keep their earlier values.
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDate.set(Calendar.HOUR_OF_DAY, hour);
        selectedDate.set(Calendar.MINUTE, minute);
        refreshDateText();
    }
}

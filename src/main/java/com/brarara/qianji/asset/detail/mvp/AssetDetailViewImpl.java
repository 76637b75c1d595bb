/*
 * Renders one account's detail page: a coloured card with the balance, dates and action buttons,
 * above a paged pull-to-refresh list of that account's bills. initViews sets up the toolbar, the
 * list and the adapter. Later the presenter calls showAsset, which fills the card and starts the
 * first refresh, and pages of bills arrive in onGetRecords. Tapping a bill opens a reusable
 * preview sheet; deleting from it asks for confirmation, tells the presenter and drops the bill
 * from the local list. The toolbar menu hands editing and deleting of the account to the
 * presenter, and onDeleted closes the activity if the deletion succeeded.
 */
package com.brarara.qianji.asset.detail.mvp;

import android.app.Activity;
import android.app.Dialog;
import androidx.lifecycle.LifecycleOwner;
import android.graphics.PorterDuff;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarara.qianji.R;
import com.brarara.qianji.app.util.ColorUtils;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.asset.model.LoanInfo;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillDay;
import com.brarara.qianji.data.model.BillList;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.ui.base.view.AppToolbar;
import com.brarara.qianji.ui.bill.BillPreviewSheet;
import com.brarara.qianji.ui.bill.adapter.BillListAdapter2;
import com.brarara.qianji.widget.empty.EmptyViewFactory;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import app.device.vendor.DateUtils;
import utils.DialogUtils;
import app.ui.dialog.ViewAnimUtils;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户详情页View
 */

public class AssetDetailViewImpl extends BaseV<AssetDetailContract.Presenter> implements Toolbar.OnMenuItemClickListener, View.OnClickListener, AssetDetailContract.View {

    private AppToolbar toolbar;
    /**
     * Assigned in showAsset, which is also where the add and pay buttons are bound to onClick.
     */
    private AssetAccount assetAccount;

    private PtrRecyclerView recyclerView;
    private BillListAdapter2 billAdapter;
    /**
     * billList collects every loaded page. billListData is the model the adapter reads, and it is
     * given billList again after each page.
     */
    private List<Bill> billList = new ArrayList<>();
    private BillList billListData = new BillList();

    /**
     * The preview dialog and its content view are built on the first bill tap and reused for later
     * taps.
     */
    private BottomSheetDialog billSheetDialog;
    private BillPreviewSheet billPreviewSheet;

    /**
     * Works as a toggle. If the sheet is already showing, it is closed and nothing else happens.
     * Otherwise the sheet is created once if needed, filled with the tapped bill and shown.
     */
    private void showBillPreview(Bill bill) {
        if (hideBillPreview()) {
            return;
        }

        if (billSheetDialog == null) {
            billPreviewSheet = (BillPreviewSheet) LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_bill_preview, null);
            billPreviewSheet.setCallback(new BillPreviewSheet.Callback() {
                @Override
                public void onDeleteClicked(final Bill bill) {
                    Dialog dialog = DialogUtils.buildSimpleAlertDialog(getContext(), R.string.delete, R.string.msg_delete_bill, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            // The bill is removed from the local list straight away, without
                            // waiting for the presenter's result. Nothing happens if no presenter
                            // is set.
                            if (presenter != null) {
                                presenter.deleteBill(bill);
                                removeBill(bill);
                            }
                        }
                    });
                    showDialog(dialog);

                    // Closes the preview so that only the confirmation dialog is left on screen.
                    hideBillPreview();
                }

                @Override
                public void onEditClicked(Bill bill) {
                    AddBillActivity.start(getContext(), bill);
                }

                @Override
                public void onHide() {
                    hideBillPreview();
                }
            });

            billSheetDialog = new BottomSheetDialog(getContext());
            billSheetDialog.setContentView(billPreviewSheet);
            billPreviewSheet.requestLayout();
        }

        billPreviewSheet.show(bill);
        billSheetDialog.show();
    }

    /**
     * billListData.remove returns the index of the removed bill. A negative index means the bill
     * was not in the list, and then nothing is redrawn.
     */
    private void removeBill(Bill bill) {
        int pos = billListData.remove(bill);
        if (pos >= 0) {
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The app bar is padded down by the status bar height only when the transparent status bar was
     * applied, so that its content does not sit under the bar.
     */
    private void adjustStatusBarPadding() {
        View appbar = findView(R.id.activity_appbar_layout_id);
        if (StatusBarUtils.setTransparentStatusBar((Activity) getContext(), 0)) {
            if (appbar != null) {
                appbar.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
            }
        }
    }

    /**
     * Returns whether a visible sheet was dismissed. showBillPreview relies on this to act as a
     * toggle.
     */
    private boolean hideBillPreview() {
        if (billSheetDialog != null && billSheetDialog.isShowing()) {
            billSheetDialog.dismiss();
            return true;
        }
        return false;
    }

    private BillListAdapter2.BillAdapterListener createBillClickListener() {
        return new BillListAdapter2.BillAdapterListener() {
            @Override
            public void onBillClicked(View view, Bill bill, int position) {
                showBillPreview(bill);
            }

            // Taps on day rows are ignored.
            @Override
            public void onBillDayClicked(View view, BillDay day, int position) {
            }
        };
    }

    @Override
    protected void initViews() {
        adjustStatusBarPadding();

        SwipeRefreshLayout swipeRefreshLayout = findView(R.id.swipe_refresh_layout);
        recyclerView = findView(R.id.recyclerview);

        toolbar = findView(R.id.activity_toolbar_id);
        toolbar.inflateMenu(R.menu.menu_asset_detail);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation happens only when the context is an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        // Pulling down refreshes the list and scrolling to the end loads more. Both do nothing
        // while no presenter is set.
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.loadMoreRecords();
                }
            }

            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refreshRecords();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The adapter is built once, here. Later data changes only update billListData and notify
        // the adapter.
        billAdapter = new BillListAdapter2(billListData);
        recyclerView.setAdapter(billAdapter);
        billAdapter.setOnBillAdapterListener(createBillClickListener());
        billAdapter.setEmptyBuilder(EmptyViewFactory.create(0, R.string.hint_no_account_record));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asset_detail_btn_add: {
                // Accounts where isZhaiWu is true get no add-bill action. showAsset also hides
                // their add button.
                if (!assetAccount.isZhaiWu()) {
                    AddBillActivity.start(getContext(), assetAccount.getId());
                }
                break;
            }
            case R.id.asset_detail_btn_pay: {
                // Credit and debt accounts both open a transfer with 3, and loan accounts open one
                // with 4. Any other account type does nothing.
                if (assetAccount.isCredit()) {
                    AddBillActivity.startForTransfer(getContext(), assetAccount.getId(), 3);
                } else if (assetAccount.isDebt()) {
                    AddBillActivity.startForTransfer(getContext(), assetAccount.getId(), 3);
                } else if (assetAccount.isLoan()) {
                    AddBillActivity.startForTransfer(getContext(), assetAccount.getId(), 4);
                }
                break;
            }
        }
    }

    @Override
    public void onDeleted(boolean success) {
        // Closes the progress dialog that the delete confirmation opened, whatever the outcome.
        dismissDialog();

        if (success) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onGetRecords(List<Bill> list, boolean fromRefresh, boolean canLoadMore) {
        // A null list leaves the shown bills untouched and only ends the pending refresh or
        // load-more.
        if (list == null) {
            if (fromRefresh) {
                recyclerView.onRefreshComplete();
            } else {
                recyclerView.onLoadMoreComplete(false, true);
            }
        } else {
            // A refresh replaces the collected pages and a load-more appends to them. For example,
            // two pages of 20 followed by a refresh that returns 5 leaves 5 bills.
            if (fromRefresh) {
                billList.clear();
            }
            billList.addAll(list);
            // The model is pointed at billList again each time so that the adapter sees the
            // updated contents.
            billListData.setBillList(billList);
            billAdapter.notifyDataSetChanged();

            if (fromRefresh) {
                recyclerView.onRefreshComplete();
            } else {
                recyclerView.onLoadMoreComplete(true, canLoadMore);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_asset_edit: {
                if (presenter != null) {
                    presenter.gotoEdit();
                }

                return true;
            }
            case R.id.action_asset_delete: {
                // Confirming opens a progress dialog before asking the presenter to delete.
                // onDeleted closes that dialog.
                Dialog dialog = DialogUtils.buildSimpleAlertDialog(getContext(), R.string.str_tip, R.string.msg_delete_asset, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        showDialog(DialogUtils.buildSimpleProgressDialog(getContext(), R.string.str_submitting, true));
                        if (presenter != null) {
                            presenter.startDelete();
                        }
                    }
                });

                showDialog(dialog);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        super.onPause(owner);
        // A preview left open, for example while the edit screen was opened from it, is dismissed
        // once this screen pauses.
        hideBillPreview();
    }

    @Override
    public void showAsset(AssetAccount account) {
        toolbar.setTitle(account.getName());
        assetAccount = account;

        String color = account.getColor();
        // mutate() gives this card its own drawable state, so the colour filter does not also tint
        // other views that share the same background.
        findView(R.id.asset_detail_card_layout).getBackground().mutate().setColorFilter(ColorUtils.parseColor(color), PorterDuff.Mode.SRC_IN);

        ViewAnimUtils.showMoney((TextView) findView(R.id.preview_shengyu_asset), account.getMoney());

        View btnAdd = findViewWithClick(R.id.asset_detail_btn_add, this);
        TextView btnPay = findViewWithClick(R.id.asset_detail_btn_pay, this);
        // Credit accounts show the statement and repayment days only when they are positive, and
        // always show the pay button. For isZhaiWu accounts, the add button is hidden and the
        // start and end dates show only when they are non-empty.
        if (account.isCredit()) {
            CreditInfo creditInfo = account.getCreditInfo();
            if (creditInfo != null) {
                if (creditInfo.getStatedate() > 0) {
                    TextView textView = findView(R.id.asset_detail_date_start);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("出账日期: 每月 " + creditInfo.getStatedate() + " 号");
                }
                if (creditInfo.getPaydate() > 0) {
                    TextView textView = findView(R.id.asset_detail_date_end);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("还款日期: 每月 " + creditInfo.getPaydate() + " 号");
                }
            }

            btnPay.setVisibility(View.VISIBLE);
            btnPay.setText(R.string.pay_debt);
        } else if (account.isZhaiWu()) {
            btnAdd.setVisibility(View.GONE);

            LoanInfo loanInfo = account.getLoanInfo();
            if (loanInfo != null) {
                if (!TextUtils.isEmpty(loanInfo.getStartdate())) {
                    TextView textView = findView(R.id.asset_detail_date_start);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("借款日期: " + loanInfo.getStartdate());
                }
                if (!TextUtils.isEmpty(loanInfo.getEnddate())) {
                    TextView textView = findView(R.id.asset_detail_date_end);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("还款日期: " + loanInfo.getEnddate());
                }

                // The pay button appears only when loan info exists. Its label follows isDebt or
                // isLoan; if neither is true, the label is left unchanged.
                btnPay.setVisibility(View.VISIBLE);
                if (account.isDebt()) {
                    btnPay.setText(R.string.pay_debt);
                } else if (account.isLoan()) {
                    btnPay.setText(R.string.receive_loan);
                }
            }
        }

        TextView textView = findView(R.id.asset_detail_create);
        // createtime is multiplied by 1000 as a long to give milliseconds. Casting before
        // multiplying avoids int overflow, since for example 1,600,000,000 × 1000 is far beyond
        // the int range.
        textView.setText("创建于 " + DateUtils.long2DateString(((long) account.getCreatetime()) * 1000L));

        // Begins the list's refresh, whose listener set in initViews asks the presenter for
        // records. The first bills therefore load only after the account is known.
        recyclerView.startRefresh();
    }

}

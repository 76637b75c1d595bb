/*
 * Detail screen for a loan or debt asset, built on the base asset detail fragment with a debt bill
 * list, a footer adapter, a loan header item and an edit/delete action sheet. showAsset sets the
 * toolbar title, creates and binds the LoanDetailPresenter on first use, and wires the repay and
 * add buttons, which open the loan pay screen. Toggling the finished state goes through a confirm
 * dialog, then a progress dialog, then the presenter's doFinish, and onFinished rebinds the header
 * row and closes the dialog. A broadcast receiver keeps the screen in step with asset,
 * finished-state and loan-record changes made elsewhere.
 */
package com.brarara.qianji.asset.detail.loan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.base.receiver.BaseActionReceiver;
import app.ui.empty.EmptyItem;
import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.BaseAssetDetailFragment;
import com.brarara.qianji.asset.loanpay.LoanPayAct;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.bill.group.DebtBillList;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.FooterBillAdapter;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.widget.scroll.ScrollHideListener;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;

public class LoanDetailFragment extends BaseAssetDetailFragment implements LoanDetailViewContract {
    /**
     * Created on the first showAsset call that has loan info, and it must exist before finishLoan
     * runs.
     */
    private LoanDetailPresenterContract presenter2;

    /**
     * Acts only when isDebtLoan is true. The dialog wording flips between finish and undo
     * according to the current finished state, and confirming calls finishLoan, which toggles that
     * state.
     */
    private void confirmFinish() {
        if (this.asset.isDebtLoan()) {
            int titleResId = R.string.deal_title;
            int messageResId = R.string.deal_confirm;
            if (this.asset.isZhaiWuFinished()) {
                titleResId = R.string.undeal_title;
                messageResId = R.string.undeal_confirm;
            }
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), getString(titleResId), getString(messageResId), (dialog, which) -> finishLoan()));
        }
    }

    /**
     * Hides the action buttons while the loan is finished and shows them otherwise. It runs when a
     * finished-state broadcast arrives for this asset.
     */
    private void updateActionButtons() {
        if (this.asset.isZhaiWuFinished()) {
            ViewAnimUtils.hideView(fview(R.id.layout_actions));
        } else {
            ViewAnimUtils.showView(fview(R.id.layout_actions));
        }
    }

    /**
     * A zero balance first shows a warning worded for a loan or a debt, but confirming still opens
     * the pay screen. The false flag matches the repay buttons, while the add button passes true.
     */
    private void startRepay() {
        if (this.asset.getMoney() == 0.0d) {
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), R.string.warning, this.asset.isLoan() ? R.string.zero_loan_can_not_repay : R.string.zero_debt_can_not_repay, (dialog, which) -> LoanPayAct.start(getContext(), this.asset, false)));
        } else {
            LoanPayAct.start(getContext(), this.asset, false);
        }
    }

    /**
     * Informational only: it appears for a zero-balance asset that is not finished and does
     * nothing on dismiss.
     */
    private void showZeroMoneyDialog() {
        if (this.asset.getMoney() == 0.0d && !this.asset.isZhaiWuFinished()) {
            showDialog(DialogHelper.INSTANCE.buildSimpleConfirmDialog(getContext(), getString(R.string.warning), getString(R.string.zero_debt_continue_tip), R.string.i_see, null));
        }
    }

    /**
     * The progress dialog stays up until onFinished calls dismissDialog.
     */
    private void finishLoan() {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(getContext()));
        this.presenter2.doFinish(this.asset);
    }

    @Override
    protected EmptyView buildEmptyView() {
        return EmptyItem.createWithText(R.string.alert_zhaiwu_empty);
    }

    @Override
    protected GroupedBillList buildBillList() {
        return new DebtBillList();
    }

    @Override
    protected BaseSheetFragment buildInfoSheet(AssetDeleteListener assetDeleteListener) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(FunctionUtils.getString(R.string.edit));
        arrayList.add(FunctionUtils.getString(R.string.delete));
        // Position 0 edits and position 1 deletes, and each then dismisses the sheet. Other
        // positions do nothing here. A delete tap needs a non-null assetDeleteListener.
        return new ActionSheet(arrayList, null, null, getString(R.string.cancel), (sheet, view, text, position) -> {
            if (position != 0) {
                if (position == 1) {
                    assetDeleteListener.onDelete();
                    sheet.dismiss();
                }
            } else {
                SubmitAssetActivity.startEdit(getContext(), this.asset);
                sheet.dismiss();
            }
        }, null);
    }

    @Override
    protected BaseAssetItem buildTopHeaderItem() {
        // The suppliers read this.asset at call time instead of capturing it, so the header
        // follows the current field. The header's finish action goes through confirmFinish.
        return new LoanItemHolder(() -> this.asset, () -> confirmFinish());
    }

    @Override
    protected int getDeleteConfirmMessageRes() {
        return R.string.delete_suyuan_confirm_desc;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_loan_detail;
    }

    @Override
    public void initViews() {
        super.initViews();
        this.billAdapter.setLoadMoreView(null);
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                // 0: asset changed, 1: finished state changed, 2-4: loan records changed
                int type;
                // A switch on a String needs a non-null action; the receiver is registered for
                // exactly the five actions listed below.
                switch (action) {
                    case "com.free2017.broadcastloan.pay":
                        type = 2;
                        break;
                    case "com.free2017.broadcastloan.edit":
                        type = 4;
                        break;
                    case "com.free2017.broadcastloan.finished":
                        type = 1;
                        break;
                    case "com.free2017.broadcastloan.append":
                        type = 3;
                        break;
                    case "com.free2017.broadcast.asset.changed_single":
                        type = 0;
                        break;
                    default:
                        type = -1;
                        break;
                }
                if (type != 0) {
                    if (type != 1) {
                        // Record changes reload the asset by id and refresh the record list, but
                        // only once the base presenter exists.
                        if ((type == 2 || type == 3 || type == 4) && LoanDetailFragment.this.presenter != null) {
                            LoanDetailFragment.this.presenter.loadAsset(LoanDetailFragment.this.asset.getId());
                            LoanDetailFragment.this.presenter.refreshRecords(false);
                        }
                    } else {
                        // A finished-state change only updates the action buttons, and only when
                        // the broadcast asset equals the one shown.
                        AssetAccount changed = (AssetAccount) intent.getParcelableExtra("data");
                        if (changed != null && changed.equals(LoanDetailFragment.this.asset)) {
                            LoanDetailFragment.this.updateActionButtons();
                        }
                    }
                } else {
                    // An asset change re-renders the screen with the broadcast copy when it equals
                    // the shown asset.
                    AssetAccount changed = (AssetAccount) intent.getParcelableExtra("data");
                    if (changed != null && changed.equals(LoanDetailFragment.this.asset)) {
                        LoanDetailFragment.this.showAsset(changed);
                    }
                }
            }
        }, "com.free2017.broadcast.asset.changed_single", "com.free2017.broadcastloan.finished", "com.free2017.broadcastloan.pay", "com.free2017.broadcastloan.append", "com.free2017.broadcastloan.edit");
    }

    @Override
    public void onFinished(boolean z) {
        // The flag is ignored, so both error and success rebind the first adapter item and close
        // the progress dialog.
        this.billAdapter.notifyItemChanged(0);
        dismissDialog();
    }

    @Override
    protected BaseBillAdapter createAdapter(GroupedBillList groupedBillList) {
        return new FooterBillAdapter(groupedBillList);
    }

    @Override
    public void showAsset(AssetAccount assetAccount) {
        super.showAsset(assetAccount);
        // Assets without loan info get only the base rendering.
        if (assetAccount.getLoanInfo() != null) {
            String string = getString(assetAccount.isDebt() ? R.string.debt : R.string.loan);
            this.toolbar.setTitle(string + "-" + assetAccount.getName());
            // The presenter is created and bound once; later showAsset calls reuse it.
            if (this.presenter2 == null) {
                this.presenter2 = new LoanDetailPresenter(this);
                bindPresenter(this.presenter2);
            }
            TextView repayButton = findViewAndClick(R.id.btn_add_special, v -> startRepay());
            TextView addButton = findViewAndClick(R.id.btn_add_over, v -> LoanPayAct.start(getContext(), this.asset, true));
            View actionsLayout = fview(R.id.layout_actions);
            // Button labels are set only for an unfinished loan, and a finished one just hides the
            // actions.
            if (this.asset.isZhaiWuFinished()) {
                ViewAnimUtils.hideView(actionsLayout);
            } else {
                repayButton.setText(this.asset.isLoan() ? R.string.get_money_back : R.string.repay);
                addButton.setText(this.asset.isLoan() ? R.string.loan_add : R.string.debt_add);
            }
            // While the list scrolls, the action bar slides out and back only for an unfinished
            // loan, so a finished loan keeps it hidden.
            this.billRecyclerView.addOnScrollListener(new ScrollHideListener<View>(actionsLayout) {
                @Override
                protected void onShow(View view, boolean show) {
                    super.onShow(view, show);
                    if (!LoanDetailFragment.this.asset.isZhaiWuFinished()) {
                        if (show) {
                            ViewAnimUtils.showViewFromBottomFast(view);
                        } else {
                            ViewAnimUtils.hideViewToBottomFast(view);
                        }
                    }
                }
            });
            repayButton.setOnClickListener(v -> startRepay());
            // Runs after the buttons are wired and repeats its zero-balance warning on each
            // showAsset call with loan info.
            showZeroMoneyDialog();
        }
    }
}

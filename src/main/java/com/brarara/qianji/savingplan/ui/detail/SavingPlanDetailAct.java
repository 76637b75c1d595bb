/*
 * Shows one saving plan and its transactions, identified by a plan id string passed in the
 * launching intent. onCreate reads the id, registers a receiver for refresh broadcasts for that
 * plan and asks the presenter to load the details. onGetData, the PlanDetailView callback, builds
 * a grid or a linear list on its first call and refreshes it on later calls. Tapping a recorded
 * transaction offers to delete it, going through a confirmation, a progress dialog and a server
 * call handled by CancelDepositCallback. Menu actions open the deposit screen, the rule editor or
 * plan deletion, which clears local data only after the server succeeds.
 */
package com.brarara.qianji.savingplan.ui.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.network.api.saving.SavingPlanApi;
import com.brarara.qianji.data.db.dbhelper.BaseDbHelper;
import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingPlanDao2;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.brarara.qianji.savingplan.data.SavingTransactionDao;
import com.brarara.qianji.savingplan.ui.deposit.SavingPlanDepositAct;

import app.ui.dialog.DialogHelper;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.app.account.AccountManager;
import depositmode.DepositMode;
import c5.ApiException;
import plandetail.GridPlanAdapter;
import plandetail.GridSpacingDecoration;
import plandetail.LinearPlanAdapter;
import plandetail.PlanDetailAdapter;
import plandetail.PlanDetailView;
import jg.BaseRuleEditActivity;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.ui.base.BaseActivity;
import app.net.RequestListener;
import com.brarara.arc.http.response.ValueResponse;
import app.ui.decoration.SpaceItemDecoration;
import app.net.callback.ResultCallback;
import app.device.vendor.DimenUtils;
import app.device.vendor.ToastUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying the details of a saving plan.
 */
public final class SavingPlanDetailAct extends BaseActivity implements PlanDetailView {

    /**
     * Serves as both the intent extra key and the saved-state key for the plan id; onCreate
     * rejects a missing or empty value.
     */
    public static final String EXTRA_PLAN_ID = "extra_plan_id";
    /**
     * The grid layout manager, GridSpacingDecoration and PlanSpanSizeLookup all use this column
     * count, so the two header positions span the full width.
     */
    public static final int GridColumn = 3;
    public static final Launcher Companion = new Launcher();

    /**
     * Used to filter refresh broadcasts, to reload details and to build the delete-plan request.
     */
    public String curPlanId;
    public SavingPlanDetailPresenter presenter;
    public SavingPlan savingPlan;
    /**
     * onGetData clears and refills this list in place rather than assigning a new one, and on the
     * first load the instance itself is passed to the adapter.
     */
    public final ArrayList<SavingTransaction> transactions = new ArrayList<>();
    public RecyclerView rv;
    public PlanDetailAdapter adapter;

    /**
     * Lambda for handling click events on saving transactions.
     */
    public final ResultCallback<SavingTransaction> transactionClickListener =
            (trans) -> onTransactionClicked(SavingPlanDetailAct.this, trans);

    /**
     * Handles click events on saving transactions.
     *
     * @param trans SavingTransaction representing the clicked transaction.
     */
    private static void onTransactionClicked(SavingPlanDetailAct savingPlanDetailAct, final SavingTransaction trans) {
        // A transaction that already has a record gets an action dialog; any other transaction
        // opens the deposit screen instead.
        if (trans.hasRecord()) {
            MaterialAlertDialogBuilder builder = DialogHelper.INSTANCE.buildBaseDialog(savingPlanDetailAct)
                    .setTitle(R.string.choose_action);
            // When there is a remark, it becomes the dialog message and deletion sits on the
            // negative button next to Close; without a remark, deletion is the only list item.
            if (!TextUtils.isEmpty(trans.getRemark())) {
                builder.setMessage(savingPlanDetailAct.getString(R.string.remark) + ": " + trans.getRemark());
                builder.setPositiveButton(R.string.close, null)
                        .setNegativeButton(R.string.saving_plan_delete_record,
                                (dialogInterface, which) -> onDeleteRecordConfirmed(savingPlanDetailAct, trans, dialogInterface, which));
            } else {
                builder.setItems(new CharSequence[]{savingPlanDetailAct.getString(R.string.saving_plan_delete_record)},
                        (dialogInterface, which) -> onDeleteRecordChoice(savingPlanDetailAct, trans, dialogInterface, which));
            }
            savingPlanDetailAct.showDialog(builder.create());
            return;
        }

        // This passes the tapped transaction, whereas the menu's deposit action passes null.
        SavingPlanDepositAct.Companion.start(savingPlanDetailAct.thisActivity(), savingPlanDetailAct.savingPlan, trans);
    }

    private static void onDeleteRecordConfirmed(SavingPlanDetailAct savingPlanDetailAct, SavingTransaction transaction,
                                                DialogInterface dialog, int which) {
        savingPlanDetailAct.confirmCancelDeposit(transaction);
    }

    private static void onDeleteRecordChoice(SavingPlanDetailAct savingPlanDetailAct,
                                             SavingTransaction transaction, DialogInterface dialog, int which) {
        // Index 0 is the single item of the list built in onTransactionClicked.
        if (which == 0) savingPlanDetailAct.confirmCancelDeposit(transaction);
    }

    @Override
    public int getLayout() {
        return R.layout.act_saving_plan_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String planId = getIntent().getStringExtra(EXTRA_PLAN_ID);
        // Without a plan id nothing can be loaded, so the screen shows a data error and closes
        // before it registers the receiver or creates the presenter.
        if (TextUtils.isEmpty(planId)) {
            ToastUtils.getInstance().showToast(this, R.string.data_err);
            finish();
            return;
        }

        // 收到当前计划的刷新广播时重新加载详情
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                final String action = intent.getAction();
                if ("RefreshSavingPlanSingle".equals(action)) {
                    final String planId = intent.getStringExtra("data");
                    // Broadcasts that carry a different plan id are ignored.
                    if (TextUtils.equals(planId, curPlanId)) {
                        presenter.loadPlanDetails(curPlanId);
                    }
                }
            }
        }, "RefreshSavingPlanSingle");

        // The receiver above reads curPlanId when a broadcast arrives, and loadPlanDetails is
        // called with it right after.
        curPlanId = planId;
        presenter = new SavingPlanDetailPresenter(this);
        presenter.loadPlanDetails(curPlanId);
        rv = this.fview(R.id.rv);
        // Tapping the toolbar scrolls the list back to the top.
        if (toolbar != null) toolbar.setOnClickListener((view) -> rv.smoothScrollToPosition(0));
    }

    @Override
    public void onGetData(SavingPlan savingPlan, List<? extends SavingTransaction> trans) {
        // A null plan cannot be shown, so the screen reports a data error and closes.
        if (savingPlan == null) {
            ToastUtils.getInstance().showToast(this, R.string.data_err);
            finish();
            return;
        }

        this.savingPlan = savingPlan;

        this.transactions.clear();
        this.transactions.addAll(trans);

        // The layout manager, decoration and adapter are set up only once, because
        // addItemDecoration adds another decoration on each call and repeated setup would stack
        // the spacing.
        if (adapter == null) {

            boolean isGridMode = false;

            // The rule's mode picks the layout: the six listed modes get a three-column grid, and
            // any other mode, or a null mode, gets a vertical list.
            DepositMode depositType = savingPlan.getRule().mode;
            if (depositType != null) {
                switch (depositType) {
                    case WEEKLY_52:
                    case DAILY_365:
                    case FIXED_AMOUNT12:
                    case FIXED_AMOUNT36:
                    case FIXED_AMOUNT:
                    case REVERSE_WEEKLY_52:
                        isGridMode = true;
                        break;
                    default:
                        isGridMode = false;
                        break;
                }
            }

            if (isGridMode) {
                this.adapter = new GridPlanAdapter(savingPlan, this.transactions, transactionClickListener);

                GridLayoutManager layoutManager = new GridLayoutManager(this, GridColumn);
                // For example, positions 0 and 1 each fill a whole row, and positions 2, 3 and 4
                // then share the first row of single cells.
                layoutManager.setSpanSizeLookup(new PlanSpanSizeLookup());
                rv.setLayoutManager(layoutManager);
                int gridSpace = DimenUtils.getDimen(R.dimen.saving_plan_item_spacing);
                rv.addItemDecoration(new GridSpacingDecoration(gridSpace, GridColumn));
            } else {
                this.adapter = new LinearPlanAdapter(savingPlan, this.transactions, transactionClickListener);
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

                int gapSpace = DimenUtils.getDimen(R.dimen.saving_plan_item_spacing);
                rv.addItemDecoration(new SpaceItemDecoration(0, gapSpace));
            }

            rv.setAdapter(adapter);
        } else {
            // The transaction list was already refilled in place above, so only the plan is passed
            // here.
            adapter.refreshList(savingPlan);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null item gives a null id and falls through to the base handler. Otherwise the ids are
        // checked in turn: the more item opens the plan action dialog, the edit item opens the
        // rule editor, and the deposit item opens the deposit screen with no transaction.
        Integer itemId = item != null ? item.getItemId() : null;
        if (itemId == null || itemId != R.id.menu_plan_more) {
            if (itemId == null || itemId != R.id.menu_plan_edit) {
                if (itemId == null || itemId != R.id.menu_plan_deposit) {
                    return super.onMenuItemClick(item);
                }

                SavingPlanDepositAct.Companion.start(this, this.savingPlan, null);
                return true;
            }

            BaseRuleEditActivity.Companion.start(this, this.savingPlan, null);
            return true;
        }

        showPlanActionDialog();
        return true;
    }

    private void showPlanActionDialog() {
        // The item order is relied on: onPlanActionSelected maps index 0 to keeping the bill
        // records and index 1 to deleting them.
        CharSequence[] ops = {this.getString(R.string.saving_plan_delete_keep_records), this.getString(R.string.saving_plan_delete_with_records)};
        AlertDialog dialog = DialogHelper.INSTANCE.buildBaseDialog(this)
                .setTitle(R.string.choose_action)
                .setItems(ops, (dialog1, item) -> onPlanActionSelected(this, dialog1, item)
                )
                .create();
        this.showDialog(dialog);
    }

    private static void onPlanActionSelected(SavingPlanDetailAct activity, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.showDeletePlanConfirm(false);
                return;
            case 1:
                activity.showDeletePlanConfirm(true);
                return;
            // Any other index does nothing.
            default:
        }
    }

    public void showDeletePlanConfirm(final boolean deleteBills) {
        String title = getString(R.string.saving_plan_delete_title);
        // The message tells the user whether the plan's bills are deleted along with it.
        String message = deleteBills ? getString(R.string.saving_plan_delete_with_records_msg) : getString(R.string.saving_plan_delete_keep_records_msg);
        DialogHelper.INSTANCE.buildSimpleAlertDialog(this, title, message, R.string.delete, R.string.cancel,
                (dialog, which) -> onDeletePlanConfirmed(this, deleteBills, dialog, which), null).show();
    }

    private static void onDeletePlanConfirmed(SavingPlanDetailAct activity, boolean deleteBills, DialogInterface dialog, int which) {
        // The flag chosen in the action dialog is carried through to both the server request and
        // the local cleanup.
        activity.deletePlan(deleteBills);
    }

    public void cancelDeposit2(final SavingTransaction trans) {
        // CancelDepositCallback clears this progress dialog in both onFinish and onError.
        this.showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));

        CancelDepositCallback callback = new CancelDepositCallback(trans, this);
        // The cancel request is keyed by the logged-in user id and the transaction's id.
        addRequest(new SavingPlanApi().cancelDeposit(AccountManager.getInstance().getLoginUserID(), trans.getTransId(), callback));
    }

    public void deletePlan(final boolean delBills) {
        // The callback below clears this progress dialog in both onFinish and onError.
        this.showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
        RequestListener<ValueResponse> apiCallback = new RequestListener<ValueResponse>() {
            @Override
            public void onExecuteRequest(ValueResponse apiResult) {
                super.onExecuteRequest(apiResult);
                // The local transactions and the plan row are deleted only after a successful
                // response, and delBills is also passed to deleteByPlan so the local cleanup
                // matches the server.
                if (apiResult != null && apiResult.isSuccess()) {
                    SavingTransactionDao transactionDao = new SavingTransactionDao();
                    transactionDao.deleteByPlan(AccountManager.getInstance().getLoginUserID(),
                            curPlanId, delBills);

                    BaseDbHelper planDao = new SavingPlanDao2();
                    planDao.delete(savingPlan);

                    // Bill and asset listeners are notified only when bills were removed together
                    // with the plan.
                    if (delBills) {
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.delete");
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed");
                    }
                    BroadcastSender.sendEmptyAction("RefreshSavingPlanHome");
                }
            }

            @Override
            public void onFinish(ValueResponse apiResult) throws ApiException {
                // onFinish clears the dialog and closes the screen, while onError only clears the
                // dialog and leaves the screen open.
                super.onFinish(apiResult);
                clearDialog();
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                clearDialog();
            }
        };
        addRequest(new SavingPlanApi().delete(AccountManager.getInstance().getLoginUserID(), curPlanId, delBills, apiCallback));
    }

    public void confirmCancelDeposit(final SavingTransaction trans) {
        // The confirmation dialog's listener starts cancelDeposit2.
        DialogHelper.INSTANCE.buildSimpleAlertDialog(thisActivity(), R.string.saving_plan_delete_record, R.string.saving_plan_delete_record_msg,
                (dialog, which) -> onCancelDepositConfirmed(this, trans, dialog, which)).show();
    }

    private static void onCancelDepositConfirmed(final SavingPlanDetailAct activity, final SavingTransaction trans, DialogInterface dialog, int which) {
        activity.cancelDeposit2(trans);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets onRestoreInstanceState put it back when the activity is recreated.
        outState.putString(EXTRA_PLAN_ID, curPlanId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String str = savedInstanceState.getString(EXTRA_PLAN_ID);
        // A missing saved id becomes an empty string rather than null.
        if (str == null) str = "";
        curPlanId = str;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_saving_plan_detail;
    }

    /**
     * Exposed as Companion; start puts the plan's id under EXTRA_PLAN_ID, the extra that onCreate
     * requires.
     */
    public static final class Launcher {

        public Launcher() {
        }

        public void start(Context context, SavingPlan plan) {
            Intent e;
            e = new Intent(context, SavingPlanDetailAct.class);
            // A null or empty plan id here would make onCreate show a data error and finish.
            e.putExtra(SavingPlanDetailAct.EXTRA_PLAN_ID, plan.getPlanId());
            context.startActivity(e);
        }
    }
}

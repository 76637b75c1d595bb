/*
 * Screen for entering or editing a transfer between two asset accounts, optionally marked as a
 * credit repayment. On start it looks up the accounts named by the edited bill or by the
 * "target_id" argument on a background thread and posts each found account through AccountHandler
 * to selectAccount. selectAccount is the one place that sets fromAccount and toAccount, refreshes
 * name, balance and icon, and refuses the same account on both sides. Saving passes through
 * saveBill's validity checks and then applyAssetChanges, which sums per-account balance deltas,
 * persists each touched account and broadcasts the change. billType 3 means repayment and 2 a
 * plain transfer.
 */
package com.brarara.qianji.bill.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.receiver.LocalBroadcast;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment;
import com.brarara.qianji.bill.add.BaseAddBillFragment;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.helper.ClickFeedback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TransferFragment extends BaseAddBillFragment implements TransferView, View.OnClickListener {

    private AssetAccount fromAccount;
    private AssetAccount toAccount;
    private TextView fromNameView;
    private TextView toNameView;
    private MaterialCheckBox repaymentCheckBox;

    /**
     * Carries account lookups back from the background thread: what 257, obj is the AssetAccount,
     * arg1 is 1 for the from side and 0 for the target side.
     */
    private AccountHandler handler = new AccountHandler(this);

    /**
     * When editing, both ids come from editingBill; otherwise the target id comes from the
     * "target_id" argument, and -1 means none. With both ids negative no background work is
     * started.
     */
    private void loadAccountsFromBill() {
        long fromid = -1;
        long targetid = -1;
        Bundle bundle = getArguments();
        if (editingBill != null) {
            fromid = editingBill.getFromid();
            targetid = editingBill.getTargetid();
        } else {
            targetid = bundle.getLong("target_id", targetid);
        }
        // The lambda needs effectively final copies, since fromid and targetid are reassigned
        // above.
        final long _fromid = fromid;
        final long _targetid = targetid;
        if (_fromid < 0 && _targetid < 0) return;
        ThreadUtils.runAsync(() -> {
            loadAccount(_fromid, true);
            loadAccount(_targetid, false);
        });
    }

    private void showErrorToast() {
        ToastUtils.getInstance().show(R.string.transfer_errormsg);
    }

    /**
     * The repayment row appears only while billType is 3 and the target is a credit account.
     * Unchecking the box in the else branch, if it was checked, makes the checkbox listener reset
     * billType to 2.
     */
    private void updateRepaymentVisibility() {
        if (toAccount != null && toAccount.isCredit() && (billType == 3)) {
            ViewAnimUtils.showView(fviewWithClick(R.id.transfer_to_repayment_layout, this));
            repaymentCheckBox.setChecked(true);
        } else {
            ViewAnimUtils.hideView(fview(R.id.transfer_to_repayment_layout));
            repaymentCheckBox.setChecked(false);
        }
    }

    /**
     * The fields are swapped before calling selectAccount so its same-account check compares
     * against the already swapped partner. With from=A and to=B, the fields become from=B and
     * to=A, and selectAccount(B, true) tests B against toAccount A, so the swap passes. Checking
     * before the swap would compare B with B and reject it.
     */
    private void swapAccounts() {
        AssetAccount tmp = fromAccount;
        fromAccount = toAccount;
        toAccount = tmp;

        selectAccount(fromAccount, true);
        selectAccount(toAccount, false);

        // Only a side that holds an account after the swap is animated.
        if (fromAccount != null) {
            View view = fview(R.id.transfer_from_layout);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_right);
            view.startAnimation(animation);
        }
        if (toAccount != null) {
            View view = fview(R.id.transfer_to_layout);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left);
            view.startAnimation(animation);
        }
    }

    /**
     * A null account clears the name and hides the balance.
     */
    private void updateAccountView(AssetAccount assetAccount, boolean isFrom) {
        TextView moneyView = fview(isFrom ? R.id.transfer_from_rest_money : R.id.transfer_to_rest_money);
        TextView nameView = isFrom ? fromNameView : toNameView;
        if (assetAccount == null) {
            nameView.setText(null);
            moneyView.setVisibility(View.GONE);
        } else {
            nameView.setText(assetAccount.getName());
            moneyView.setVisibility(View.VISIBLE);
            ViewAnimUtils.showMoney(moneyView, assetAccount.getMoney());
        }
    }

    /**
     * The pick is routed through selectAccount, so the same-account rule and the repayment row
     * update apply to sheet choices too.
     */
    private void showChooseAssetSheet(boolean isFrom) {
        ChooseAssetFragment fragment = new ChooseAssetFragment();
        fragment.setOnChooseAssetListener((dialogFragment, assetAccount) -> {
            dialogFragment.dismiss();

            selectAccount(assetAccount, isFrom);
        });
        fragment.show(getFragmentManager(), "choose_asset_sheet");
    }

    /**
     * Puts the bill under "extra_edit_bill" for edit mode.
     */
    public static TransferFragment newInstance(Bill bill) {
        TransferFragment fragment = new TransferFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_edit_bill", bill);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ids are stored only when positive. A missing "target_id" therefore falls back to the -1
     * default in loadAccountsFromBill, and that side stays empty.
     */
    public static TransferFragment newInstance(int billType, long fromId, long targetId) {
        TransferFragment fragment = new TransferFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_bill_type", billType);
        if (fromId > 0) {
            bundle.putLong("from_id", fromId);
        }
        if (targetId > 0) {
            bundle.putLong("target_id", targetId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initViews() {
        // The lookups finish asynchronously and arrive through the handler, after the name views
        // below have been assigned.
        loadAccountsFromBill();
        attachPresenter(new TransferPresenterImpl(this));

        fviewWithClick(R.id.transfer_from_layout, this);
        fromNameView = fview(R.id.transfer_from_name);

        fviewWithClick(R.id.transfer_to_layout, this);
        toNameView = fview(R.id.transfer_to_name);
        repaymentCheckBox = fview(R.id.transfer_to_repayment);
        // checked means credit repayment (3), otherwise plain transfer (2)
        repaymentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> billType = isChecked ? 3 : 2);

        updateHint(fromNameView, true);
        updateHint(toNameView, false);

        fviewWithClick(R.id.transfer_swap_account_btn, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_from_layout:
                ClickFeedback.INSTANCE.clickCommon();
                showChooseAssetSheet(true);
                break;
            case R.id.transfer_to_layout:
                ClickFeedback.INSTANCE.clickCommon();
                showChooseAssetSheet(false);
                break;
            case R.id.transfer_to_repayment_layout:
                // Toggling fires the checkbox listener, which switches billType between 3 and 2.
                repaymentCheckBox.toggle();
                break;
            case R.id.transfer_swap_account_btn:
                ViewAnimUtils.rotateView(v, 0, 180f, 250L);
                swapAccounts();
                break;
        }
    }

    /**
     * Outside repayment mode both sides show their ordinary hint. In repayment mode the from side
     * gets the repayment hint and the target name view is disabled with its click listener
     * cleared, leaving its hint as it was.
     */
    private void updateHint(TextView textView, boolean isFrom) {
        if (billType != 3) {
            textView.setVisibility(View.VISIBLE);
            textView.setHint(isFrom ? R.string.transfer_hint_from : R.string.transfer_hint_to);
        } else {
            if (isFrom) {
                textView.setVisibility(View.VISIBLE);
                textView.setHint(R.string.transfer_hint_from_repayment);
            } else {
                textView.setEnabled(false);
                textView.setOnClickListener(null);
                textView.setEnabled(false);
            }
        }
    }

    /**
     * Runs on the background thread from loadAccountsFromBill. An id of 0 or less, or one not
     * found, sends nothing, so that side stays empty. The code 257 must match
     * AccountHandler.onMessage.
     */
    private void loadAccount(long id, boolean isFrom) {
        if (id > 0) {
            AssetAccount assetAccount = new AssetAccountManager().findById(id);
            if (assetAccount != null) {
                Message message = handler.obtainMessage();
                message.what = 257;
                message.arg1 = isFrom ? 1 : 0;
                message.obj = assetAccount;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The duplicate check uses reference equality (==). Two distinct objects with the same id pass
     * here and are caught by the id comparison in saveBill. A rejected pick leaves the side
     * unchanged. Null is accepted and clears the side. Only the target side refreshes the
     * repayment row, because that row depends on toAccount.
     */
    private void selectAccount(AssetAccount assetAccount, boolean isFrom) {
        if (isFrom) {
            if (assetAccount == toAccount && toAccount != null) {
                showErrorToast();
                return;
            }

            fromAccount = assetAccount;
            updateAccountView(fromAccount, true);
            loadAccountIcon(fromAccount, (ImageView) fview(R.id.transfer_from_icon));
        } else {
            if (assetAccount == fromAccount && fromAccount != null) {
                showErrorToast();
                return;
            }

            toAccount = assetAccount;
            updateAccountView(toAccount, false);
            loadAccountIcon(toAccount, (ImageView) fview(R.id.transfer_to_icon));
            updateRepaymentVisibility();
        }
    }

    /**
     * No account or an empty icon string hides the image. Otherwise Glide loads the icon with
     * DiskCacheStrategy.ALL, caching both source and transformed data.
     */
    private void loadAccountIcon(AssetAccount assetAccount, ImageView imageView) {
        if (assetAccount == null || TextUtils.isEmpty(assetAccount.getIcon())) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        ((RequestBuilder) com.bumptech.glide.Glide.with(imageView.getContext())
                .load(assetAccount.getIcon())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into(imageView);
    }

    /**
     * Turns message 257 from loadAccount into a selectAccount call, where arg1 == 1 selects the
     * from side.
     */
    private static class AccountHandler extends WeakHandler<TransferFragment> {

        public AccountHandler(TransferFragment ref) {
            super(ref);
        }

        @Override
        public void onMessage(Message msg) {
            if (msg.what == 257) {
                TransferFragment ref = getRef();
                AssetAccount account = (AssetAccount) msg.obj;
                ref.selectAccount(account, msg.arg1 == 1);
            }
        }
    }// end class

    @Override
    public int getLayout() {
        return R.layout.fragment_add_transfer;
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: missing from account,
     * missing target account, equal ids, either side a debt or loan account. The base save runs
     * only when all checks pass.
     */
    @Override
    protected void saveBill(long startTime, double money, String remark, Calendar selectTime, AssetAccount hukouAsset, boolean onlyUpdateBill, boolean newBill, ArrayList<String> photos, double transferfee) {
        if (fromAccount == null) {
            ToastUtils.getInstance().show(R.string.transfer_error_no_fromasset);
        } else if (toAccount == null) {
            ToastUtils.getInstance().show(R.string.transfer_error_no_toasset);
        } else if (fromAccount.getId().equals(toAccount.getId())) {
            ToastUtils.getInstance().show(R.string.transfer_error_same_asset);
        } else if (fromAccount.isDebtLoan() || toAccount.isDebtLoan()) {
            ToastUtils.getInstance().show(R.string.transfer_error_loan_asset);
        } else {
            super.saveBill(startTime, money, remark, selectTime, hukouAsset, onlyUpdateBill, newBill, photos, transferfee);
        }
    }

    /**
     * Sums deltas per account id, so an id hit twice gets one combined change. For example, with
     * {5: -100}, adding 30 for id 5 gives {5: -70}.
     */
    private void addMoneyToMap(HashMap<Long, Double> map, long assetId, double money) {
        if (map.containsKey(assetId)) {
            map.put(assetId, ArithUtils.plus(map.get(assetId), money));
        } else {
            map.put(assetId, money);
        }
    }

    /**
     * The base changes are applied first. The target receives money minus the fee: with money 100
     * and fee 2, from gets -100 and to gets +98. In edit mode the bill's stored money, fee and ids
     * are read as the previous state before setTransferAsset overwrites the accounts and fee.
     */
    @Override
    protected void applyAssetChanges(Bill newTransfer, boolean onlyUpdateBill, boolean newBill, AssetAccount hukouAsset, double money, double transferfee) {
        super.applyAssetChanges(newTransfer, onlyUpdateBill, newBill, hukouAsset, money, transferfee);

        AssetAccountManager manager = new AssetAccountManager();
        double target_money = ArithUtils.subtract(money, transferfee);

        HashMap<Long, Double> map = new HashMap<>();
        if (onlyUpdateBill) {
            double oldmoney = newTransfer.getMoney();
            double oldout = ArithUtils.plus(oldmoney, newTransfer.getTransFee());
            long oldFromId = newTransfer.getFromid();
            long oldToId = newTransfer.getTargetid();
            // Same from account: only the difference is applied. With old money 100 and fee 2,
            // oldout is 102, so new money 150 gives an offset of -48. A changed from account
            // instead refunds oldout to the old account and charges money to the new one.
            if (oldFromId == fromAccount.getId()) {
                if (oldout != money) {
                    double offset = ArithUtils.plus(oldout, -money);
                    addMoneyToMap(map, fromAccount.getId(), offset);
                }
            } else {
                addMoneyToMap(map, fromAccount.getId(), -money);
                addMoneyToMap(map, oldFromId, oldout);
            }
            // Same target: with old money 100 and new target_money 148 the offset is +48. A
            // changed target takes oldmoney back from the old account and credits target_money to
            // the new one.
            if (oldToId == toAccount.getId()) {
                if (oldmoney != target_money) {
                    double offset = ArithUtils.plus(-oldmoney, target_money);
                    addMoneyToMap(map, toAccount.getId(), offset);
                }
            } else {
                addMoneyToMap(map, toAccount.getId(), target_money);
                addMoneyToMap(map, oldToId, -oldmoney);
            }
        } else {
            // A new bill simply debits the from account and credits the target.
            addMoneyToMap(map, fromAccount.getId(), -money);
            addMoneyToMap(map, toAccount.getId(), target_money);
            //标注还款
            if (newTransfer.isCreditHuanKuan()) {
                // lastPayTime only moves forward. It is saved in the loop below, because
                // toAccount's id is always in the map for a new bill.
                if (newTransfer.getTimeInSec() > toAccount.getLastPayTime()) {
                    toAccount.setLastPayTime(newTransfer.getTimeInSec());
                }
                if (Logger.isDebug()) Logger.debug("Transfer", "还款标记最新还款日期");
            }
        }
        // Runs after the old ids and amounts have been read above, so the edit-mode deltas still
        // see the previous state.
        newTransfer.setTransferAsset(fromAccount, toAccount, transferfee);

        AssetAccount changedAsset;
        // From and target reuse the in-memory objects, so the lastPayTime set above and the
        // displayed balances stay in step. Other ids, which are old accounts in edit mode, are
        // loaded from the database, and ids that are not found are skipped. Each saved account
        // gets its own broadcast, followed by one general change broadcast.
        for (Long id : map.keySet()) {
            if (id.equals(fromAccount.getId())) {
                changedAsset = fromAccount;
            } else if (id.equals(toAccount.getId())) {
                changedAsset = toAccount;
            } else {
                changedAsset = manager.findById(id);
            }
            if (changedAsset != null) {
                changedAsset.setMoney(ArithUtils.plus(changedAsset.getMoney(), map.get(id)));
                manager.insertOrReplace(changedAsset);
                sendAccountChangedBroadcast(changedAsset);
            }
        }
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");

        // Only a new bill refreshes the two account rows with the updated balances.
        if (newBill) {
            updateAccountView(fromAccount, true);
            updateAccountView(toAccount, false);
        }
    }

    /**
     * Sends the updated account as the "data" extra through the local broadcast channel.
     */
    private void sendAccountChangedBroadcast(AssetAccount account) {
        Intent intent = new Intent("com.free2017.broadcast.asset.changed_single");
        intent.putExtra("data", account);
        LocalBroadcast.send(intent);
    }
}

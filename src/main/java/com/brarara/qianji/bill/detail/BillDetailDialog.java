/*
 * Shows one Bill in a bottom sheet and offers edit and delete actions on it. The caller passes the
 * bill to show(bill, fm, tag), which stores it in currentBill before showing the sheet. When the
 * views exist, initViews looks them up into fields, wires the remark, edit and delete clicks, and
 * calls bindBill to fill every row from the bill. Edit passes through checkEditable, then
 * openBillEditor, then dismisses the sheet. Delete is refused with a toast for another user's
 * bill; otherwise it is handed to the DeleteCallback set through setCallback.
 */
package com.brarara.qianji.bill.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.loanpay.LoanPayAct;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillExtra;
import com.brarara.qianji.data.model.Category;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public class BillDetailDialog extends BaseSheetFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * May be null, in which case tapping delete on the user's own bill does nothing.
     */
    private Companion.DeleteCallback callback;
    /**
     * Set by show before the sheet is shown, then read by initViews, bindBill and the click
     * handlers; while it is null the clicks return early and bindBill does nothing.
     */
    private Bill currentBill;
    /**
     * These view fields are assigned in initViews; reading one while it is still null throws
     * UninitializedPropertyAccessException naming the field, so bindBill must not run before
     * initViews.
     */
    private View remarkLayout;
    private View assetLayout;
    private TextView moneyViewTitle;
    private TextView moneyView;
    private TextView cateName;
    private TextView remarkView;
    private TextView assetView;
    private TextView timeView;
    /**
     * View-id cache, created lazily in _$_findCachedViewById and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    /**
     * Holds only the DeleteCallback type; the public constructor just delegates to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The dialog never dismisses itself on delete, so an implementer receives the dialog as
         * well as the bill and decides what happens to the sheet.
         */
        public static abstract class DeleteCallback {
            public abstract void onDeleteClicked(BillDetailDialog billDetailDialog, Bill bill);
        }
    }

    // Explains via dialog or toast why a bill can't be edited; returns true if it can
    private final boolean checkEditable(Bill bill) {
        // -1 means no message; when a dialog message is set it wins, and the toast is used only
        // for another user's bill.
        int toastResId;
        int dialogResId;
        // Another user's bill gets a toast only; none of the debt checks below run for it.
        if (isOtherUsersBill(bill)) {
            dialogResId = -1;
            toastResId = R.string.bill_not_yours_to_edit;
        } else {
            // Transfers skip the debt checks and count as editable.
            if (!Bill.isAllTransfer(bill.getType())) {
                if (bill.isZhaiWuHuanKuan()) {
                    dialogResId = R.string.zhaiwu_tips_has_huankuan;
                } else if (bill.isZhaiWuShouKuan()) {
                    dialogResId = R.string.zhaiwu_tips_has_shoukuan;
                } else if (bill.isZhaiWuLiXiIncome() || bill.isZhaiWuLiXiSpend()) {
                    dialogResId = R.string.zhaiwu_tips_lixi_uneditable;
                } else {
                    if (!bill.isZhaiwuLoan()) {
                        bill.isZhaiwuDebt();
                    }
                    dialogResId = -1;
                }
            } else {
                dialogResId = -1;
            }
            toastResId = -1;
        }
        // Example: the user's own bill with isZhaiWuHuanKuan true sets dialogResId to
        // zhaiwu_tips_has_huankuan and leaves toastResId at -1, so the tip dialog is shown and the
        // method returns false.
        if (dialogResId != -1) {
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            Context context = getContext();
            String string = getString(R.string.str_tip);
            Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.str_tip)");
            String string2 = getString(dialogResId);
            Intrinsics.checkExpressionValueIsNotNull(string2, "getString(dialogResId)");
            dialogHelper.buildSimpleConfirmDialog(context, string, string2, null).show();
            return false;
        }
        if (toastResId == -1) {
            return true;
        }
        ToastUtils.getInstance().show(toastResId);
        return false;
    }

    /**
     * Debt and loan bills open LoanPayAct; types 0, 5, 1, 2 and 3 open AddBillActivity; any other
     * type opens nothing. Every path returns true, and the edit click dismisses the sheet either
     * way.
     */
    private final boolean openBillEditor(Bill bill) {
        if (bill.isZhaiwuDebt() || bill.isZhaiwuLoan()) {
            LoanPayAct.start(getContext(), bill);
            return true;
        }
        if (bill.getType() == 0 || bill.getType() == 5 || bill.getType() == 1 || bill.getType() == 2 || bill.getType() == 3) {
            AddBillActivity.start(getContext(), bill);
        }
        return true;
    }

    /**
     * True only when someone is logged in, the bill has a non-empty userid, and that userid
     * differs from the login id. Example: logged out, or a bill with an empty userid, gives false,
     * so the bill is treated as the user's own.
     */
    private final boolean isOtherUsersBill(Bill bill) {
        AccountManager accountManager = AccountManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(accountManager, "AccountManager.getInstance()");
        return accountManager.isLogin() && !TextUtils.isEmpty(bill.getUserid()) && !TextUtils.equals(bill.getUserid(), AccountManager.getInstance().getLoginUserID());
    }

    private final void bindBill(Bill bill) {
        if (bill == null) {
            return;
        }
        // The money title is set only for transfers and credit repayments; for other bills the
        // layout's own text stays.
        if (bill.isTransfer()) {
            TextView textView2 = this.moneyViewTitle;
            if (textView2 != null) {
                textView2.setText(R.string.transfer);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("moneyViewTitle");
                throw null;
            }
        } else if (bill.isCreditHuanKuan()) {
            TextView textView3 = this.moneyViewTitle;
            if (textView3 != null) {
                textView3.setText(R.string.repay);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("moneyViewTitle");
                throw null;
            }
        }
        int moneyColor = Bill.getMoneyColor(getContext(), bill);
        TextView textView4 = this.moneyView;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moneyView");
            throw null;
        }
        textView4.setTextColor(moneyColor);
        CharSequence moneyStr = bill.getMoneyStr(false, false);
        TextView textView5 = this.moneyView;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moneyView");
            throw null;
        }
        textView5.setText(moneyStr);
        TextView textView6 = this.moneyView;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moneyView");
            throw null;
        }
        // The content description is given the same text as the amount, so accessibility services
        // announce the amount.
        textView6.setContentDescription(moneyStr);
        // A positive installment fee shows the principal and the fee; example: money 1000 and fee
        // 30 show 970 and 30. With no context the inner text is null.
        double installmentFee = bill.getInstallmentFee();
        if (installmentFee > 0.0d) {
            TextView installmentView = fview(R.id.bill_detail_money_installment);
            installmentView.setVisibility(View.VISIBLE);
            Context context = getContext();
            installmentView.setText("(" + (context != null
                    ? context.getString(R.string.format_bill_installment,
                    ViewAnimUtils.getMoneyStr(ArithUtils.subtract(bill.getMoney(), installmentFee)),
                    ViewAnimUtils.getMoneyStr(installmentFee)) : null) + ")");
        }
        // The fee row is made visible here when the fee is positive; this code never hides it.
        double transFee = bill.getTransFee();
        if (transFee > 0.0d) {
            fview(R.id.bill_detail_transfee_layout).setVisibility(View.VISIBLE);
            TextView transFeeView = fview(R.id.bill_trans_fee_tv);
            transFeeView.setText(ViewAnimUtils.getMoneyStr(transFee));
        }
        // There are three cases. Bill types show the category name, or the fixed fallback literal
        // when there is no category. Other types that have a category show the bill title in the
        // category row. Otherwise the category row is hidden and the title goes to the separate
        // title view.
        Category category = bill.getCategory();
        if (Bill.isBillType(bill.getType())) {
            fview(R.id.bill_detail_cate_layout).setVisibility(View.VISIBLE);
            TextView textView9 = this.cateName;
            if (textView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cateName");
                throw null;
            }
            textView9.setText(category != null ? category.getName() : "其它");
        } else if (category != null) {
            fview(R.id.bill_detail_cate_layout).setVisibility(View.VISIBLE);
            TextView textView10 = this.cateName;
            if (textView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cateName");
                throw null;
            }
            textView10.setText(bill.getTitle());
        } else {
            fview(R.id.bill_detail_cate_layout).setVisibility(View.GONE);
            TextView titleView = fview(R.id.bill_detail_title_tv);
            titleView.setText(bill.getTitle());
        }
        // An empty remark hides the whole remark row, so there is no empty label to tap and copy.
        if (TextUtils.isEmpty(bill.getRemark())) {
            View view = this.remarkLayout;
            if (view != null) {
                view.setVisibility(View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("remarkLayout");
                throw null;
            }
        } else {
            View view2 = this.remarkLayout;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remarkLayout");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
            TextView textView12 = this.remarkView;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("remarkView");
                throw null;
            }
            textView12.setText(bill.getRemark());
        }
        // The description text fills the asset row, which is hidden when that text is empty.
        if (!TextUtils.isEmpty(bill.getDescinfo())) {
            View view3 = this.assetLayout;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("assetLayout");
                throw null;
            }
            view3.setVisibility(View.VISIBLE);
            TextView textView13 = this.assetView;
            if (textView13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("assetView");
                throw null;
            }
            textView13.setText(bill.getDescinfo());
        } else {
            View view4 = this.assetLayout;
            if (view4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("assetLayout");
                throw null;
            }
            view4.setVisibility(View.GONE);
        }
        // The user switch chooses between date-and-time and date-only; the stored seconds are
        // multiplied by 1000 to get the milliseconds that DateUtils takes.
        if (UserSwitch.isBillTimeOpend()) {
            TextView textView14 = this.timeView;
            if (textView14 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeView");
                throw null;
            }
            textView14.setText(DateUtils.formatDateTime(bill.getTimeInSec() * 1000));
        } else {
            TextView textView15 = this.timeView;
            if (textView15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timeView");
                throw null;
            }
            textView15.setText(DateUtils.formatDate(bill.getTimeInSec() * 1000));
        }
        String username = bill.getUsername();
        // The username row is hidden when the username is empty; the text is still set.
        fview(R.id.bill_detail_username_layout).setVisibility(TextUtils.isEmpty(username) ? android.view.View.GONE : android.view.View.VISIBLE);
        TextView usernameView = fview(R.id.bill_detail_username_tv);
        usernameView.setText(username);
        bindImages(bill);
        // The reimbursement rows (budget, amount, time) are shown only for a baoxiao bill that
        // hasBaoXiaoed; the budget row falls back to budget_not_set when targetact is empty.
        if (bill.isBaoXiao() && bill.hasBaoXiaoed()) {
            String targetact = bill.getTargetact();
            fview(R.id.bill_baoxiao_budget_layout).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(targetact)) {
                TextView budgetView = fview(R.id.bill_detail_budget);
                budgetView.setText(targetact);
            } else {
                TextView budgetView = fview(R.id.bill_detail_budget);
                budgetView.setText(R.string.budget_not_set);
            }
            fview(R.id.bill_baoxiao_moeny_layout).setVisibility(View.VISIBLE);
            TextView baoxiaoMoneyView = fview(R.id.bill_baoxiao_money_tv);
            double baoxiaoedMoney = bill.getBaoxiaoedMoney();
            // The colour compares the reimbursed amount with the bill amount. Example: bill 100
            // and reimbursed 120 gives the income colour, 80 gives the spend colour, and exactly
            // 100 gives the baoxiao colour.
            if (baoxiaoedMoney > bill.getMoney()) {
                baoxiaoMoneyView.setTextColor(ThemeColors.getIncomeColor());
            } else if (baoxiaoedMoney < bill.getMoney()) {
                baoxiaoMoneyView.setTextColor(ThemeColors.getSpendColor());
            } else {
                baoxiaoMoneyView.setTextColor(ThemeColors.getColorBaoxiao(getContext()));
            }
            ViewAnimUtils.showMoney((TextView) fview(R.id.bill_baoxiao_money_tv), baoxiaoedMoney);
            fview(R.id.bill_baoxiao_time_layout).setVisibility(View.VISIBLE);
            TextView baoxiaoTimeView = fview(R.id.bill_baoxiao_time_tv);
            BillExtra extra = bill.getExtra();
            // The extra must be non-null here; the check throws otherwise.
            Intrinsics.checkExpressionValueIsNotNull(extra, "bill.extra");
            baoxiaoTimeView.setText(DateUtils.formatDateTime(extra.getBaoxiaotimeInSec() * 1000));
        }
        // The platform row gets a PlatformClickListener for this bill. Its text is replaced only
        // for repeat-task bills and platform 121, which are checked in the same order the listener
        // uses. A null row throws a NullPointerException.
        if (bill.showPlatform()) {
            View findViewWithClick = findViewWithClick(R.id.bill_detail_platform_layout, new PlatformClickListener(bill));
            if (findViewWithClick != null) {
                findViewWithClick.setVisibility(View.VISIBLE);
                if (bill.isFromRepeatTask()) {
                    TextView platformView = fview(R.id.bill_detail_platform_content);
                    platformView.setText(R.string.repeat_charge);
                    return;
                } else {
                    if (bill.getPlatform() == 121) {
                        TextView platformView = fview(R.id.bill_detail_platform_content);
                        platformView.setText(R.string.from_daozhang);
                        return;
                    }
                    return;
                }
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * An empty image list leaves the images row untouched. Otherwise the row is shown, tapping it
     * previews from the first image, and a horizontal RecyclerView lists the images through
     * BillImageAdapter.
     */
    private final void bindImages(Bill bill) {
        ArrayList<String> images = bill.getImages();
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        View findViewWithClick = findViewWithClick(R.id.images_layout, new ImagesClickListener(images));
        if (findViewWithClick != null) {
            findViewWithClick.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = fview(R.id.bill_images_rv);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        Intrinsics.checkExpressionValueIsNotNull(images, "images");
        recyclerView.setAdapter(new BillImageAdapter(images));
    }

    public final Companion.DeleteCallback getCallback() {
        return this.callback;
    }

    @Override
    protected void initViews() {
        this.moneyViewTitle = fview(R.id.bill_duetail_money_tv);
        this.moneyView = fview(R.id.bill_detail_money);
        this.cateName = fview(R.id.bill_detail_cate);
        this.remarkLayout = fview(R.id.bill_detail_remark_layout);
        View view = this.remarkLayout;
        if (view != null) {
            // Tapping the remark row copies the current bill's remark; a null bill passes null
            // text.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    Bill bill = BillDetailDialog.this.currentBill;
                    FunctionUtils.copyText(bill != null ? bill.getRemark() : null, "", clickedView);
                }
            });
            this.remarkView = fview(R.id.bill_detail_remark_tv);
            this.assetLayout = fview(R.id.bill_detail_asset_layout);
            this.assetView = fview(R.id.bill_detail_asset_tv);
            this.timeView = fview(R.id.bill_detail_time);
            // Edit is blocked with a message when checkEditable fails. Otherwise the editor is
            // opened and the sheet is dismissed, even when openBillEditor started nothing for the
            // bill's type.
            fview(R.id.edit_delete_layout).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View clickedView) {
                    Bill bill;
                    Bill bill2;
                    if (BillDetailDialog.this.currentBill == null) {
                        return;
                    }
                    BillDetailDialog billDetailDialog = BillDetailDialog.this;
                    bill = billDetailDialog.currentBill;
                    if (bill == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    if (billDetailDialog.checkEditable(bill)) {
                        BillDetailDialog billDetailDialog2 = BillDetailDialog.this;
                        bill2 = billDetailDialog2.currentBill;
                        if (bill2 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        billDetailDialog2.openBillEditor(bill2);
                        BillDetailDialog.this.dismiss();
                    }
                }
            });
            // This handler is the delete action. Another user's bill only gets the
            // bill_not_yours_to_delete toast; an own bill goes to the callback, and with no
            // callback nothing happens.
            fview(R.id.edit_cancel_layout).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View clickedView) {
                    Bill bill;
                    Bill bill2;
                    if (BillDetailDialog.this.currentBill == null) {
                        return;
                    }
                    BillDetailDialog billDetailDialog = BillDetailDialog.this;
                    bill = billDetailDialog.currentBill;
                    if (bill == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    if (!billDetailDialog.isOtherUsersBill(bill)) {
                        BillDetailDialog.Companion.DeleteCallback callback = BillDetailDialog.this.getCallback();
                        if (callback != null) {
                            BillDetailDialog billDetailDialog2 = BillDetailDialog.this;
                            bill2 = billDetailDialog2.currentBill;
                            if (bill2 != null) {
                                callback.onDeleteClicked(billDetailDialog2, bill2);
                                return;
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                        return;
                    }
                    ToastUtils.getInstance().show(R.string.bill_not_yours_to_delete);
                }
            });
            bindBill(this.currentBill);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("remarkLayout");
        throw null;
    }

    public final void setCallback(Companion.DeleteCallback deleteCallback) {
        this.callback = deleteCallback;
    }

    /**
     * Each argument must be non-null or the checks throw. Storing the bill before show(fm, tag)
     * lets initViews find it when the view is built.
     */
    public final void show(Bill bill, FragmentManager fm, String tag) {
        Intrinsics.checkParameterIsNotNull(bill, "bill");
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.currentBill = bill;
        show(fm, tag);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Views are looked up once and then served from the map. When the fragment has no view, null
     * is returned without caching. A null from findViewById is cached too, but a later call
     * searches again because a null entry counts as a miss.
     */
    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frag_bill_detail_dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache after the view is destroyed stops views from the old hierarchy being
        // returned if the view is created again.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

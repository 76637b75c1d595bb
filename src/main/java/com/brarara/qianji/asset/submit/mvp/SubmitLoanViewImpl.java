/*
 * Drives the screen for adding or editing a loan-style asset account. initViews inflates and wires
 * the widgets and must run first, since onAdd and onEdit use the fields it sets. onAdd seeds an
 * AssetType for a new account, while onEdit loads an existing AssetAccount and hides the fields
 * that cannot change. User input updates shared state: amount, startDate, endDate, selectedAccount
 * and the image picker. submit checks that state, fills an AssetAccount and its LoanInfo, builds
 * optional JSON extras and hands everything to the presenter. onSubmitFinished stops the progress
 * and closes the Activity on success.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.LoanInfo;
import com.brarara.qianji.bill.add.image.AddBillImagePresenter;
import com.brarara.qianji.bill.add.image.BillImageView;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;
import com.brarara.qianji.widget.input.AmountTextWatcher;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLoanViewImpl extends BaseV<EditAssetView> implements EditAssetPresenter, View.OnClickListener {
    private FragmentManager fragmentManager;
    private AssetType assetType;
    private TextView accountView;
    /**
     * Account picked in the chooser sheet, or restored from the loan's accountId when editing. Its
     * id goes into the submit extras. It also decides whether the amount line is shown and whether
     * submit first asks for confirmation.
     */
    private AssetAccount selectedAccount;
    private TextInputLayout nameLayout;
    private TextInputLayout moneyLayout;
    private TextInputLayout remarkLayout;
    SwitchMaterial includeSwitch;
    /**
     * Starts at the current time. Clearing the start field or submitting with null resets it to
     * now, so submit always has a start date.
     */
    private Calendar startDate = Calendar.getInstance();
    /**
     * Null means no end date, and submit then writes a null end date into LoanInfo.
     */
    private Calendar endDate;
    private ProgressButton submitButton;
    private MaterialToolbar toolbar;
    /**
     * Created on the first request to show images. While it is null, submit skips the upload check
     * and sends no image list.
     */
    private BillImageView imagePicker = null;
    private TextView imageButton;
    /**
     * Non-null switches the screen into edit mode. submit then changes this same instance rather
     * than creating a new account.
     */
    private AssetAccount editingAccount;
    private TextView amountView;
    /**
     * Parsed from the money field only while adding. submit rewrites its sign to match the loan
     * type.
     */
    private double amount = 0.0d;
    /**
     * Created on the first chooser tap and reused afterwards with the same listener.
     */
    private ChooseAssetFragment assetSheet;
    /**
     * Most recent date dialog; a new one opens only when this one is not showing.
     */
    private Dialog dialog;

    public SubmitLoanViewImpl(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    private boolean isEditing() {
        return this.editingAccount != null;
    }

    /**
     * True when the edited account reports isLoan or the add-mode AssetType has stype 52. onEdit
     * never sets assetType, so in edit mode the result comes from the account alone.
     */
    private boolean isLoanType() {
        AssetType assetType;
        AssetAccount assetAccount = this.editingAccount;
        return (assetAccount != null && assetAccount.isLoan()) || ((assetType = this.assetType) != null && assetType.stype == 52);
    }

    /**
     * Validation stops at the first failure with a toast, in this order: a missing type while
     * adding, an empty name, a zero amount while adding, then images still uploading. Nothing is
     * changed before these checks pass.
     */
    private void submit() {
        boolean isEditing = isEditing();
        boolean isLoanType = isLoanType();
        AssetType assetType = this.assetType;
        // Adding needs the AssetType from onAdd because its type and stype are copied onto the new
        // account.
        if (assetType == null && !isEditing) {
            ToastUtils.getInstance().show(R.string.err_cannot_do_this_action);
            return;
        }
        String trim = this.nameLayout.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            this.nameLayout.requestFocus();
            ToastUtils.getInstance().show(R.string.err_loan_name_invalid);
            return;
        }
        // The amount is checked only while adding, because the money field is hidden and ignored
        // in edit mode.
        if (!isEditing && Math.abs(this.amount) == 0.0d) {
            ToastUtils.getInstance().show(R.string.err_loan_money_invalid);
            return;
        }
        BillImageView billImageView = this.imagePicker;
        if (billImageView != null && !billImageView.imagePrepared()) {
            ToastUtils.getInstance().showWarn(R.string.image_uploading_again);
            return;
        }
        if (this.startDate == null) {
            this.startDate = Calendar.getInstance();
        }
        // Loan types store a positive amount and the other types a negative one, whatever sign was
        // typed. For example, 500 becomes -500 for a non-loan type, and -500 becomes 500 for a
        // loan type.
        if (isLoanType) {
            this.amount = Math.abs(this.amount);
        } else {
            double d = this.amount;
            if (d > 0.0d) {
                this.amount = 0.0d - d;
            }
        }
        AssetAccount assetAccount = isEditing ? this.editingAccount : new AssetAccount();
        assetAccount.setName(trim);
        // Money and total money are set only for new accounts; editing keeps the stored values.
        if (!isEditing) {
            assetAccount.setMoney(this.amount);
        }
        assetAccount.setIncount(this.includeSwitch.isChecked());
        // The remark is collected only while adding, because onEdit hides its field.
        String trim2 = isEditing ? null : this.remarkLayout.getEditText().getText().toString().trim();
        BillImageView billImageView2 = this.imagePicker;
        List<String> imageUrls = billImageView2 != null ? billImageView2.getImageUrls() : null;
        JSONObject jSONObject = null;
        // The extras object is built only when there is a remark, a selected account or at least
        // one image URL; otherwise null is passed to the presenter.
        if (!TextUtils.isEmpty(trim2) || this.selectedAccount != null || CollectionUtils.notEmpty(imageUrls)) {
            jSONObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(trim2)) {
                    jSONObject.put("remark", trim2);
                }
                AssetAccount assetAccount2 = this.selectedAccount;
                if (assetAccount2 != null) {
                    jSONObject.put("accountId", assetAccount2.getId());
                }
                if (CollectionUtils.notEmpty(imageUrls)) {
                    // An org.json array is used so the images serialise as a JSON array.
                    JSONArray jsonArray = new JSONArray();
                    for (String str : imageUrls) {
                        jsonArray.put(str);
                    }
                    jSONObject.put("images", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The existing LoanInfo is reused when present, so fields not written here keep their
        // stored values.
        LoanInfo loanInfo = assetAccount.getLoanInfo();
        if (loanInfo == null) {
            loanInfo = new LoanInfo();
        }
        if (!isEditing) {
            loanInfo.setTotalMoney(this.amount);
        }
        // The start date is always stored through formatDate, even when the time picker is
        // enabled.
        loanInfo.setStartdate(DateUtils.formatDate(this.startDate));
        Calendar calendar = this.endDate;
        // A cleared end date removes any end date already stored in loanInfo.
        if (calendar != null) {
            loanInfo.setEnddate(DateUtils.formatDate(calendar));
        } else {
            loanInfo.setEnddate(null);
        }
        // Type and stype come from the AssetType only for new accounts; an edited account keeps
        // its own.
        if (!isEditing) {
            assetAccount.setType(this.assetType.type);
            assetAccount.setStype(this.assetType.stype);
        }
        assetAccount.setLoanInfo(loanInfo);
        // The progress state started here ends in onSubmitFinished.
        this.submitButton.startProgress();
        presenter.submitAsset(assetAccount, jSONObject, false);
    }

    /**
     * Reads isLoanType, so it must run after assetType or editingAccount is set, as onAdd and
     * onEdit do.
     */
    private void updateLabels() {
        ((TextView) findView(R.id.loan_lbl_start_date)).setText(isLoanType() ? R.string.asset_loan_start_date : R.string.asset_repay_start_date);
        ((TextView) findView(R.id.loan_lbl_end_date)).setText(isLoanType() ? R.string.asset_loan_end_date : R.string.asset_repay_end_date);
    }

    /**
     * Hidden when the amount is zero or no account is selected. For a loan type, 200 shows as
     * "-200.0" in the spend colour; otherwise it shows as "+200.0" in the income colour.
     */
    private void updateAmountView() {
        if (this.amount == 0.0d || this.selectedAccount == null) {
            this.amountView.setVisibility(View.GONE);
            return;
        }
        this.amountView.setVisibility(View.VISIBLE);
        if (isLoanType()) {
            this.amountView.setTextColor(ThemeColors.getSpendColor());
            this.amountView.setText("-" + Math.abs(this.amount));
            return;
        }
        this.amountView.setTextColor(ThemeColors.getIncomeColor());
        this.amountView.setText("+" + Math.abs(this.amount));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillImageView billImageView = this.imagePicker;
        if (billImageView == null || !billImageView.isShowing()) {
            return;
        }
        this.imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAdd(AssetType assetType) {
        if (assetType == null) {
            return;
        }
        this.assetType = assetType;
        bindClick(R.id.loan_btn_account_chooser, this);
        updateTypeUi(assetType.stype);
        this.startDate = Calendar.getInstance();
        showDate(this.startDate, true);
        TextView textView = (TextView) bindClick(R.id.loan_btn_image, this);
        this.imageButton = textView;
        textView.setVisibility(View.VISIBLE);
        updateLabels();
    }

    @Override
    public void onEdit(AssetAccount assetAccount) {
        if (assetAccount == null) {
            return;
        }
        this.editingAccount = assetAccount;
        this.nameLayout.getEditText().setText(assetAccount.getName());
        this.moneyLayout.setVisibility(View.GONE);
        findView(R.id.loan_btn_account_chooser).setVisibility(View.GONE);
        updateTypeUi(assetAccount.getStype());
        LoanInfo loanInfo = assetAccount.getLoanInfo();
        if (loanInfo != null) {
            if (!TextUtils.isEmpty(loanInfo.getStartdate())) {
                this.startDate = DateUtils.parseDate(loanInfo.getStartdate());
                showDate(this.startDate, true);
            }
            if (!TextUtils.isEmpty(loanInfo.getEnddate())) {
                this.endDate = DateUtils.parseDate(loanInfo.getEnddate());
                showDate(this.endDate, false);
            }
            long accountId = loanInfo.getAccountId();
            // A linked account is restored only for a positive id that the manager can find;
            // otherwise selectedAccount stays null.
            if (accountId > 0) {
                AssetAccount findById = new AssetAccountManager().findById(accountId);
                if (findById != null) {
                    setAccount(findById);
                }
            }
            // Drops the chooser's drawables in edit mode, where the account can no longer be
            // changed.
            this.accountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        this.remarkLayout.setVisibility(View.GONE);
        this.includeSwitch.setChecked(assetAccount.isIncount());
        updateAmountView();
        updateLabels();
    }

    @Override
    public void onSubmitFinished(boolean z, AssetAccount assetAccount) {
        this.submitButton.stopProgress();
        if (z && getContext() != null && (getContext() instanceof Activity)) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean pickerShowing = true;
        if (id == R.id.loan_date_start) {
            showDateDialog(true);
            return;
        }
        if (id == R.id.loan_date_end) {
            showDateDialog(false);
            return;
        }
        // A showing picker with no selected images is hidden; a showing picker with images stays
        // as it is; otherwise the picker is shown, and created on first use.
        if (id == R.id.loan_btn_image) {
            BillImageView billImageView = this.imagePicker;
            if (billImageView == null || !billImageView.isShowing()) {
                pickerShowing = false;
            }
            if (pickerShowing) {
                if (CollectionUtils.isEmpty(this.imagePicker.getSelectedImagePaths())) {
                    toggleImagePicker(false);
                    return;
                }
                return;
            } else {
                toggleImagePicker(true);
                return;
            }
        }
        // When adding without a chosen account, a reminder dialog appears first, and its confirm
        // action runs submit. In edit mode, or with an account chosen, submit runs directly.
        if (id == R.id.loan_submit_fab) {
            if (this.selectedAccount == null && !isEditing()) {
                DialogHelper dialogHelper = DialogHelper.INSTANCE;
                Context context = getContext();
                int i = R.string.title_reminder;
                boolean isLoanType = isLoanType();
                showDialog(dialogHelper.buildSimpleAlertDialog(context, i, isLoanType ? R.string.must_choose_account_tip1 : R.string.must_choose_account_tip,
                        (dialogInterface, which) -> submit()));
                return;
            }
            submit();
            return;
        }
        if (view.getId() != R.id.loan_btn_account_chooser) {
            return;
        }
        // The sheet's callback dismisses the sheet and stores the picked account, which refreshes
        // the chooser text and the amount line.
        if (this.assetSheet == null) {
            this.assetSheet = new ChooseAssetFragment();
            this.assetSheet.setOnChooseAssetListener((sheet, assetAccount) -> {
                sheet.dismiss();
                setAccount(assetAccount);
            });
        }
        this.assetSheet.show(this.fragmentManager, "choose_asset_sheet");
    }

    /**
     * Does nothing while a date dialog is showing. Otherwise a new dialog is built for the start
     * or end field, preset to that field's current date when one is set.
     */
    private void showDateDialog(final boolean isStart) {
        Dialog dialog = this.dialog;
        if (dialog == null || !dialog.isShowing()) {
            ChooseDateView chooseDateView = (ChooseDateView) LayoutInflater.from(getContext()).inflate(R.layout.view_settings_choose_date, (ViewGroup) null);
            Calendar calendar = isStart ? this.startDate : this.endDate;
            if (!isStart) {
                // the end date may be at most 15 years ahead
                Calendar instance = Calendar.getInstance();
                // The end date is capped at the current date plus 15 years; the start date has no
                // cap.
                instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) + 15);
                chooseDateView.setMaxDate(instance.getTimeInMillis());
            }
            if (calendar != null) {
                chooseDateView.setDate(calendar);
            }
            // The date view's own callback dismisses the dialog and applies the date. The OK
            // button applies the view's current fields, so either route ends in onDateChosen.
            chooseDateView.setOnDateSetListener((year, month, dayOfMonth, hour, minute) -> {
                Dialog currentDialog = this.dialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                onDateChosen(isStart, year, month, dayOfMonth, hour, minute);
            });
            // Time entry is enabled only when the user switch for bill time is on.
            chooseDateView.setEnableTime(isBillTimeOpened());
            MaterialAlertDialogBuilder buildBaseDialog = DialogHelper.INSTANCE.buildBaseDialog(getContext());
            buildBaseDialog.setPositiveButton(R.string.ok, (dialogInterface, which) -> onDateChosen(isStart, chooseDateView.getYear(), chooseDateView.getMonth(),
                    chooseDateView.getDayOfMonth(), chooseDateView.getHour(), chooseDateView.getMinute())).setNegativeButton(R.string.cancel, null);
            buildBaseDialog.setView(chooseDateView);
            this.dialog = buildBaseDialog.create();
            this.dialog.show();
        }
    }

    @Override
    protected void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.activity_add_loan, (ViewGroup) null);
        ((ViewGroup) rootView.findViewById(R.id.actionbar_container)).addView(inflate);
        this.toolbar = (MaterialToolbar) findView(R.id.loan_toolbar);
        this.nameLayout = (TextInputLayout) findView(R.id.loan_name_layout);
        this.remarkLayout = (TextInputLayout) findView(R.id.loan_remark_layout);
        this.moneyLayout = (TextInputLayout) findView(R.id.loan_money_layout);
        // Two watchers run on the money field. The second re-parses the text into amount and
        // refreshes the amount line, but only while adding.
        this.moneyLayout.getEditText().addTextChangedListener(new AmountTextWatcher(this.moneyLayout.getEditText()));
        this.moneyLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (SubmitLoanViewImpl.this.editingAccount == null) {
                    SubmitLoanViewImpl.this.amount = FunctionUtils.parseAmount(editable.toString());
                    SubmitLoanViewImpl.this.updateAmountView();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // The chooser text neither takes focus nor handles clicks; taps are handled by the
        // separate chooser button bound in onAdd.
        this.accountView = (TextView) findView(R.id.loan_account_chooser);
        this.accountView.setFocusable(false);
        this.accountView.setClickable(false);
        this.amountView = (TextView) findView(R.id.loan_account_amount);
        bindClick(R.id.loan_date_start, this);
        bindClick(R.id.loan_date_end, this);
        // Only the end date gets a clear button and an empty-state watcher; the start date is
        // shown through showDate alone.
        bindDateField(R.id.loan_date_end_text, R.id.loan_date_end_clear, false);
        this.includeSwitch = (SwitchMaterial) findView(R.id.loan_remark_use);
        this.submitButton = (ProgressButton) bindClick(R.id.loan_submit_fab, this);
    }

    /**
     * The clear button empties the text and resets the date: the start date to now, the end date
     * to null. The watcher shows the arrow icon and hides the clear button when the text is empty,
     * and does the reverse otherwise.
     */
    private TextView bindDateField(int textId, int clearId, final boolean isStart) {
        final TextView textView = (TextView) findView(textId);
        textView.setFocusable(false);
        textView.setClickable(false);
        final View clearView = bindClick(clearId, view -> {
            textView.setText(null);
            if (isStart) {
                this.startDate = Calendar.getInstance();
            } else {
                this.endDate = null;
            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                    clearView.setVisibility(View.GONE);
                    return;
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                clearView.setVisibility(View.VISIBLE);
            }
        });
        return textView;
    }

    /**
     * The money hint follows isLoanType. stype 52 and 51 each set their own toolbar title, button
     * colour and tip texts. Any other value leaves the toolbar, button and tips unchanged.
     */
    private void updateTypeUi(int i) {
        TextView textView = (TextView) findView(R.id.title_loan);
        TextView textView2 = (TextView) findView(R.id.title_repay);
        this.moneyLayout.setHint(FunctionUtils.getString(isLoanType() ? R.string.hint_input_loan_money : R.string.hint_input_repay_money));
        if (i == 52) {
            this.toolbar.setTitle(isEditing() ? R.string.toolbar_title_edit_loan : R.string.toolbar_title_add_loan);
            updateSubmitButtonStyle(true);
            textView.setText(R.string.exchange_out_tips);
            textView2.setText(R.string.exchange_in_tips);
            textView2.setClickable(false);
            textView.setClickable(false);
        } else if (i == 51) {
            this.toolbar.setTitle(isEditing() ? R.string.toolbar_title_edit_repay : R.string.toolbar_title_add_repay);
            updateSubmitButtonStyle(false);
            textView.setText(R.string.loan_repay_out_tips);
            textView2.setText(R.string.loan_repay_in_tips);
            textView2.setClickable(false);
            textView.setClickable(false);
        }
    }

    /**
     * True gives the spend colour and false the income colour. On API 21 and above the colour is
     * applied as a background tint; below that a drawable background is used instead.
     */
    private void updateSubmitButtonStyle(boolean z) {
        if (z) {
            if (Build.VERSION.SDK_INT >= 21) {
                this.submitButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getSpendColor()));
                return;
            } else {
                this.submitButton.setBackgroundResource(R.drawable.ic_submit_bg3);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            this.submitButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getIncomeColor()));
        } else {
            this.submitButton.setBackgroundResource(R.drawable.ic_submit_bg2);
        }
    }

    private boolean isBillTimeOpened() {
        return UserSwitch.isBillTimeOpend();
    }

    /**
     * A null account clears selectedAccount but leaves the chooser text and the amount line as
     * they were.
     */
    private void setAccount(AssetAccount assetAccount) {
        this.selectedAccount = assetAccount;
        if (this.selectedAccount != null) {
            this.accountView.setText(assetAccount.getName());
            updateAmountView();
        }
    }

    /**
     * Shows date and time when the bill-time switch is on, otherwise the date only.
     */
    private void showDate(Calendar calendar, boolean z) {
        TextView textView = (TextView) findView(z ? R.id.loan_date_start_text : R.id.loan_date_end_text);
        if (isBillTimeOpened()) {
            textView.setText(DateUtils.formatDateTime(calendar.getTimeInMillis()));
        } else {
            textView.setText(DateUtils.formatDate(calendar));
        }
        textView.setFocusable(false);
        textView.setClickable(false);
    }

    /**
     * The month is passed straight to Calendar.MONTH, which counts from 0. Seconds and
     * milliseconds keep the values of the moment the Calendar was created.
     */
    private void onDateChosen(boolean isStart, int year, int month, int dayOfMonth, int hour, int minute) {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        if (isStart) {
            this.startDate = instance;
            showDate(this.startDate, true);
            return;
        }
        this.endDate = instance;
        showDate(this.endDate, false);
    }

    /**
     * Hiding does nothing while the picker has not been created. Showing inflates the ViewStub
     * only on first use, since the picker is kept afterwards, and the listener mirrors the
     * picker's visibility in the image button's selected state.
     */
    private void toggleImagePicker(boolean z) {
        if (!z) {
            BillImageView billImageView = this.imagePicker;
            if (billImageView != null) {
                billImageView.refreshVisible(false);
                return;
            }
            return;
        }
        if (this.imagePicker == null) {
            View inflate = ((ViewStub) findView(R.id.loan_image_viewstub)).inflate();
            this.imagePicker = new BillImageView();
            AddBillImagePresenter addBillImagePresenter = new AddBillImagePresenter(this.imagePicker);
            this.imagePicker.init(this.fragmentManager, -1, addBillImagePresenter, inflate, new BillImageView.ImageListener() {
                @Override
                public void onImageListChanged() {
                }

                @Override
                public void onVisibleChanged(boolean visible) {
                    SubmitLoanViewImpl.this.imageButton.setSelected(visible);
                }
            });
        }
        this.imagePicker.refreshVisible(true);
    }
}

/*
 * A form for adding a new asset account or editing an existing one. initViews must run first,
 * because onAdd, onEdit and the click handlers use the toolbar, fields and switches it looks up.
 * The type sheet, bank sheet and day pickers write into the shared assetType, selectedBank,
 * stateDay and payDay fields, and doSubmit reads those fields to build the account. Submitting
 * validates the input, asks through a diff dialog when an edited balance changed, and hands the
 * account to the presenter; onSubmitFinished receives the outcome. Background lookups of the bank
 * name or cached type send their result back through a handler message.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.AssetTypeEntry;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bank;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.data.bill.BankCache;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.card.picker.BankPickerDialog;
import com.brarara.qianji.ui.view.ValueGridPicker;
import com.brarara.qianji.widget.input.AmountTextWatcher;

import java.util.List;

public class SubmitCommonAssetViewImpl extends BaseV<AddAssetView> implements AddAssetPresenter, View.OnClickListener {
    /**
     * Set only by onEdit, so isEditing depends on it; doSubmit writes the form values straight
     * into this same object.
     */
    private AssetAccount editingAccount;
    private AssetType assetType;
    private TextInputLayout nameLayout;
    private TextInputLayout amountLayout;
    private TextInputLayout creditAmountLayout;
    private TextInputLayout creditLimitLayout;
    private FragmentManager fragmentManager;
    private ProgressButton submitButton;
    private BankPickerDialog bankDialog;
    private Bank selectedBank;
    /**
     * Balance when editing started; submitWithDiffCheck compares the entered amount against it to
     * decide whether to ask the user.
     */
    private double originalMoney;
    private MaterialToolbar toolbar;
    private SwitchMaterial stateIncountSwitch;

    /**
     * Receives the messages posted by the background tasks in loadMatchingBankOrType.
     */
    private WeakRefHandler handler = new WeakRefHandler(this);
    /**
     * -1 means no statement or payment day is chosen, and is written as such into the credit info.
     */
    private int stateDay = -1;
    /**
     * Same -1 convention as stateDay.
     */
    private int payDay = -1;

    /**
     * The fragment manager is used to show the type and bank sheets.
     */
    SubmitCommonAssetViewImpl(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public void onAdd(AssetType type) {
        // A null type leaves the form untouched.
        if (type == null) {
            return;
        }

        // The title is made by formatting the type's name into a string resource.
        toolbar.setTitle(String.format(FunctionUtils.getString(R.string.asset_add_title), type.name));

        // For every subtype except 12, the name field is prefilled with the type's name; subtype
        // 12 leaves the field as it is.
        if (type.stype != 12) {
            this.nameLayout.getEditText().setText(type.name);
        }

        setAssetType(type);
        showAssetType(type);

        //如果需要银行，则打开银行列表
        if (type.needBank()) {
            showBankSheet();
        }
    }

    /**
     * Dispatches on message.what; any other code is ignored.
     */
    private static class WeakRefHandler extends WeakHandler<SubmitCommonAssetViewImpl> {

        WeakRefHandler(SubmitCommonAssetViewImpl ref) {
            super(ref);
        }

        // 257 carries a bank name, 258 the matching asset type
        @Override
        protected void onMessage(Message message) {
            int i = message.what;
            if (i == 257) {
                String str = (String) message.obj;
                getRef().setHeaderText(str);
            } else if (i == 258) {
                getRef().showAssetType((AssetType) message.obj);
            }
        }
    }

    @Override
    protected void initViews() {
        // Inflated without a parent and then added to the container inside rootView, before the
        // fields below are looked up.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_submit_common_asset, null);
        ((ViewGroup) rootView.findViewById(R.id.submit_asset_container)).addView(inflate);
        this.toolbar = (MaterialToolbar) findView(R.id.activity_toolbar_id);
        this.nameLayout = (TextInputLayout) findView(R.id.submit_asset_name);
        this.amountLayout = (TextInputLayout) findView(R.id.submit_asset_money);
        // Each of the three amount fields gets its own AmountTextWatcher, bound to that field's
        // EditText.
        this.amountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(this.amountLayout.getEditText()));
        this.submitButton = (ProgressButton) findClickableView(R.id.submit_asset_btn, this);
        findClickableView(R.id.submit_asset_type_layout, this);
        this.creditAmountLayout = (TextInputLayout) findView(R.id.submit_asset_credit_money);
        this.creditAmountLayout.getEditText().addTextChangedListener(new AmountTextWatcher(this.creditAmountLayout.getEditText()));
        this.creditLimitLayout = (TextInputLayout) findView(R.id.submit_asset_credit_limit);
        this.creditLimitLayout.getEditText().addTextChangedListener(new AmountTextWatcher(this.creditLimitLayout.getEditText()));
        // This switch belongs to the credit section and is saved into CreditInfo. It is separate
        // from the submit_asset_incount switch, whose value goes onto the account itself.
        this.stateIncountSwitch = (SwitchMaterial) findView(R.id.submit_asset_state);
        bindClickListeners();
    }

    /**
     * The two date layouts open the day picker through onClick; their text fields get a clear
     * button that resets the matching day to -1.
     */
    private void bindClickListeners() {
        findClickableView(R.id.submit_asset_statedate_layout, this);
        bindClearableField(R.id.submit_asset_statedate, R.id.submit_asset_statedate_clear, true);

        findClickableView(R.id.submit_asset_paydate_layout, this);
        bindClearableField(R.id.submit_asset_paydate, R.id.submit_asset_paydate_clear, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_asset_btn) {
            submit();
        } else if (id == R.id.submit_asset_type_layout) {
            showAssetTypeSheet();
        } else if (id == R.id.submit_asset_statedate_layout) {
            showDayPicker(true);
        } else if (id == R.id.submit_asset_paydate_layout) {
            showDayPicker(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Fills the form from an existing account. The account's type and credit state decide which
     * amount field is visible before values are written into it.
     */
    @Override
    public void onEdit(AssetAccount account) {
        // A null account leaves the form in add mode.
        if (account == null) {
            return;
        }

        this.editingAccount = account;
        this.originalMoney = this.editingAccount.getMoney();
        this.toolbar.setTitle(R.string.asset_edit_title);

        // The AssetType is built only from the account's type and stype, so the header icon comes
        // from the account and the name from a later lookup.
        this.setAssetType(new AssetType(this.editingAccount.getType(), this.editingAccount.getStype()));
        if (editingAccount.isCredit()) {
            fillCreditInfo(editingAccount);
        }

        // Both amount fields get the balance, so the value survives if the user switches between a
        // credit and a non-credit type.
        this.amountLayout.getEditText().setText(String.valueOf(account.getMoney()));
        this.creditAmountLayout.getEditText().setText(String.valueOf(account.getMoney()));
        this.nameLayout.getEditText().setText(account.getName());

        SwitchMaterial switchMaterial = (SwitchMaterial) findView(R.id.submit_asset_incount);
        switchMaterial.setChecked(account.isIncount());
        // A null name blanks the header text until loadMatchingBankOrType posts a bank or type
        // name.
        showIconAndName(this.editingAccount.getIcon(), null);

        loadMatchingBankOrType(editingAccount);
    }

    @Override
    public void onSubmitFinished(boolean success, AssetAccount result) {
        this.submitButton.stopProgress();
        // The screen closes only on success and only when the context is an Activity; on failure
        // it stays open with the button's progress stopped.
        if (success && getContext() != null && (getContext() instanceof Activity)) {
            ((Activity) getContext()).finish();
        }
    }

    private void fillCreditInfo(AssetAccount account) {
        CreditInfo creditInfo = account.getCreditInfo();
        if (creditInfo != null) {
            // A day of 0 or less is not shown and leaves the field at -1.
            if (creditInfo.getStatedate() > 0) {
                setCreditDay(true, creditInfo.getStatedate());
            }

            if (creditInfo.getPaydate() > 0) {
                setCreditDay(false, creditInfo.getPaydate());
            }

            // The limit is always written, including a value of 0.
            creditLimitLayout.getEditText().setText(String.valueOf(creditInfo.getLimit()));
            // This only turns the switch on; it never turns it off.
            if (creditInfo.isStateIncount()) {
                stateIncountSwitch.setChecked(true);
            }
        }
    }

    private boolean isEditing() {
        return this.editingAccount != null;
    }

    private void showAssetTypeSheet() {
        AssetTypeListFragment sheet = new AssetTypeListFragment();
        // Choosing a non-bank type clears selectedBank, so doSubmit won't pick up an earlier
        // bank's icon.
        sheet.setListener(type -> {
            sheet.dismiss();

            setAssetType(type);

            if (type.needBank()) {
                showBankSheet();
            } else {
                selectedBank = null;
            }

            showIconAndName(type.icon, type.name);
        });
        sheet.show(this.fragmentManager, "asset_type_sheet");
    }

    private void showBankSheet() {
        FunctionUtils.hideKeyboard(getContext());
        // The dialog is created once and reused. Its callback stores the bank and updates the
        // header before dismissing.
        if (bankDialog == null) {
            bankDialog = new BankPickerDialog();
            bankDialog.setCallback((bank, pos) -> {
                setBank(bank);

                bankDialog.dismiss();
            });
        }

        bankDialog.show(this.fragmentManager, "asset_bank_list");
    }

    /**
     * Credit types hide the plain amount field and show the credit section. submit reads whichever
     * amount field matches the type.
     */
    private void setAssetType(AssetType type) {
        this.assetType = type;
        if (assetType.isCredit()) {
            ViewAnimUtils.goneView(amountLayout);
            ViewAnimUtils.showView(findView(R.id.submit_asset_credit_layout));
        } else {
            ViewAnimUtils.showView(amountLayout);
            ViewAnimUtils.goneView(findView(R.id.submit_asset_credit_layout));
        }
    }

    private void setBank(Bank bank) {
        this.selectedBank = bank;
        showIconAndName(this.selectedBank.icon, this.selectedBank.name);
    }

    /**
     * New accounts, and edits with an unchanged balance, go straight to doSubmit with isAdd false.
     * For example, an original balance of 100 and an entered 150 opens the diff dialog, and the
     * user's choice is passed on as isAdd.
     */
    private void submitWithDiffCheck(String name, double money) {
        if (!isEditing() || originalMoney == money) {
            doSubmit(name, money, false);
            return;
        }

        FunctionUtils.hideKeyboard(getContext());
        showDialog(new AssetDiffDialog().buildAssetDiffDialog(getContext(), originalMoney, money, isAdd -> {
            dismissDialog();
            doSubmit(name, money, isAdd.booleanValue());
        }));
    }

    /**
     * Builds the account from the form and hands it to the presenter. When editing, it reuses
     * editingAccount, so its fields are changed in place.
     */
    private void doSubmit(String name, double money, boolean isAdd) {
        AssetAccount account;
        if (isEditing()) {
            account = this.editingAccount;
        } else {
            account = new AssetAccount();
        }

        account.setName(name);
        account.setMoney(money);
        // The account's own flag comes from the submit_asset_incount switch, not from
        // stateIncountSwitch.
        account.setIncount(((SwitchMaterial) findView(R.id.submit_asset_incount)).isChecked());

        String icon;
        // A bank-type account that has no chosen bank keeps its stored icon when edited, and
        // otherwise falls back to the type's own icon.
        if (assetType.needBank() && selectedBank != null) {
            icon = selectedBank.icon;
        } else if (isEditing() && assetType.needBank()) {
            icon = editingAccount.getIcon();
        } else {
            icon = assetType.icon;
        }

        if (isEditing()) {
            if (editingAccount.isCredit() && !assetType.isCredit()) {
                //原来是信用账户，现在不是了，那么在编辑的时候就取消掉credit
                editingAccount.setCreditInfo(null);
            }
        }
        account.setIcon(icon);
        account.setType(assetType.type);
        account.setStype(assetType.stype);
        if (assetType.isCredit()) {
            double limit = FunctionUtils.parseDouble(this.creditLimitLayout.getEditText().getText().toString());

            final CreditInfo creditInfo;
            // Credit info is attached only if at least one day or the limit was given; existing
            // info is always updated.
            boolean needCredit = stateDay > 0 || payDay > 0 || limit > 0 || account.getCreditInfo() != null;

            // For example, a new credit account with both days at -1 and a limit of 0 gets no
            // CreditInfo.
            if (needCredit) {
                // Existing credit info is reused, and a field cleared here is cleared in it too.
                creditInfo = account.getCreditInfo() == null ? new CreditInfo() : account.getCreditInfo();
                // A day that was cleared is written as -1.
                creditInfo.setStatedate(stateDay);
                creditInfo.setPaydate(payDay);
                creditInfo.setLimit(limit);

                creditInfo.setStateincount(this.stateIncountSwitch.isChecked());
                account.setCreditInfo(creditInfo);
            }
        }

        // The progress started here is stopped in onSubmitFinished.
        this.submitButton.startProgress();
        this.presenter.submitAsset(account, null, isAdd);
    }

    private void submit() {
        // Type and bank are required only for new accounts; an edited account keeps its type and
        // may keep its stored icon.
        if (!isEditing()) {
            if (assetType == null) {
                ToastUtils.getInstance().showToast(R.string.asset_type_required);
                return;
            }

            if (assetType.needBank() && selectedBank == null) {
                ToastUtils.getInstance().showToast(R.string.asset_bank_required);
                showBankSheet();
                return;
            }
        }

        // The name is trimmed, so a name of only spaces is rejected.
        String nameStr = this.nameLayout.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            nameLayout.getEditText().requestFocus();
            ToastUtils.getInstance().showToast(R.string.asset_name_required);
            return;
        }

        double money = 0.0d;
        // assetType is non-null here: for new accounts it was checked above, and for edits onEdit
        // set it.
        if (this.assetType.isCredit()) {
            money = FunctionUtils.parseDouble(creditAmountLayout.getEditText().getText().toString());
        } else {
            money = FunctionUtils.parseDouble(amountLayout.getEditText().getText().toString());
        }

        submitWithDiffCheck(nameStr, money);
    }

    /**
     * Used for handler message 257, so the bank name appears in the same text view that shows the
     * type name.
     */
    private void setHeaderText(String tt) {
        TextView headerText = (TextView) findView(R.id.submit_asset_type_name);
        headerText.setText(tt);
    }

    /**
     * The day text itself is neither focusable nor clickable, so taps reach the surrounding
     * layout, which opens the picker. The clear button empties the text and resets the day to -1.
     */
    private TextView bindClearableField(int editTextId, int clearBtnId, boolean isStatedate) {
        TextView text = (TextView) findView(editTextId);
        text.setFocusable(false);
        text.setClickable(false);

        View clear = findClickableView(clearBtnId, v -> {
            text.setText(null);

            if (isStatedate) {
                stateDay = -1;
            } else {
                payDay = -1;
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the ic_verified drawable and hides the clear button; any text
                // removes the drawable and shows the button.
                if (TextUtils.isEmpty(s)) {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0);
                    clear.setVisibility(View.GONE);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    clear.setVisibility(View.VISIBLE);
                }
            }
        });
        return text;
    }

    private void showDayPicker(boolean isStatedate) {
        // one entry per day of the month
        ValueGridPicker picker = new ValueGridPicker(getContext(), 31);
        picker.setListener(value -> {
            // The chosen value is stored and shown before the dialog closes.
            setCreditDay(isStatedate, value);
            dismissDialog();
        });

        // The picker is preselected only when a day has already been chosen, i.e. the day is above
        // 0.
        if (isStatedate) {
            if (stateDay > 0) {
                picker.setCurrentValue(stateDay);
            }
        } else {
            if (payDay > 0) {
                picker.setCurrentValue(payDay);
            }
        }

        // The dialog has only a cancel button; picking a value closes it through the listener.
        showDialog(DialogHelper.INSTANCE.buildBaseDialog(getContext()).setNegativeButton(R.string.dialog_cancel, null)
                .setView(picker.getContentView())
                .create());
    }

    /**
     * Stores the day for the statement date (isStatedate true) or the payment date, and shows it
     * through the day_of_month format string.
     */
    private void setCreditDay(boolean isStatedate, int value) {
        if (isStatedate) {
            stateDay = value;
            TextView editText = (TextView) findView(R.id.submit_asset_statedate);
            editText.setText(String.format(FunctionUtils.getString(R.string.day_of_month), stateDay));
            editText.setFocusable(false);
            editText.setClickable(false);
        } else {
            payDay = value;
            TextView editText = (TextView) findView(R.id.submit_asset_paydate);
            editText.setText(String.format(FunctionUtils.getString(R.string.day_of_month), payDay));
            editText.setFocusable(false);
            editText.setClickable(false);
        }
    }

    private void showAssetType(AssetType assetType) {
        showIconAndName(assetType.icon, assetType.name);
    }

    /**
     * For bank accounts, it searches every cached bank for one whose icon equals the account's
     * icon and posts that bank's name as 257. For other accounts, it posts the first cached type
     * entry with the account's stype as 258. When nothing matches, nothing is posted and the
     * header name stays blank.
     */
    private void loadMatchingBankOrType(final AssetAccount account) {
        final String accountIcon = account.getIcon();

        if (account.needBank()) {
            ThreadUtils.runInBackground(() -> {
                BankCache bankCache = new BankCache();
                for (Bank bank : bankCache.listAll()) {
                    if (TextUtils.equals(bank.icon, accountIcon)) {
                        Message message = handler.obtainMessage();
                        message.what = 257;
                        message.obj = bank.name;
                        message.sendToTarget();
                        return;
                    }
                }
            });
        } else {
            ThreadUtils.runInBackground(() -> {
                List<AssetTypeEntry> types = AssetTypePresenterImpl.readCachedTypes();
                if (CollectionUtils.notEmpty(types)) {
                    for (AssetTypeEntry entry : types) {
                        if (entry != null && entry.type != null && entry.type.stype == account.getStype()) {
                            Message message = handler.obtainMessage();
                            message.what = 258;
                            message.obj = entry.type;
                            message.sendToTarget();
                            return;
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty icon hides the image; otherwise the icon is loaded circle-cropped with Glide, using
     * full disk caching. The name is set even when it is null, which clears the text.
     */
    private void showIconAndName(String icon, String name) {
        ImageView imageView = (ImageView) findView(R.id.submit_asset_icon);
        if (TextUtils.isEmpty(icon)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(getContext()).load(icon).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop().into(imageView);
        }

        TextView textView = (TextView) findView(R.id.submit_asset_type_name);
        textView.setText(name);
    }
}

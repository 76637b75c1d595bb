/*
 * Records a repayment or collection against a debt or loan account, adds more to such an account,
 * or edits an existing debt or loan bill. onCreate picks one of these three modes from the launch
 * intent. The amount and interest fields are parsed when they lose focus, capped against the
 * outstanding balance in repayment mode, and shown as a signed total. On submit, the amounts go
 * through BillOperator together with the affected accounts; then the accounts and bills are
 * written, a full sync runs, broadcasts announce the change and the screen closes. In edit mode,
 * loadAssets fetches the bill's accounts and hands them back through a weak handler.
 */
package com.brarara.qianji.asset.loanpay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.base.core.thread.WeakHandler;
import app.base.core.thread.ThreadUtils;
import app.device.vendor.DateUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment;
import com.brarara.qianji.bill.add.image.AddBillImagePresenter;
import com.brarara.qianji.bill.add.image.BillImageView;
import com.brarara.qianji.bill.add.image.ImagePresenter;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.bill2.BillOperator;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.sync.SyncListener;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.brarara.qianji.widget.input.AmountTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;

public class LoanPayAct extends BaseActivity implements LoanPayView, View.OnClickListener {

    /**
     * Carries the result of loadAssets back to the activity. Message 257 is the only one handled,
     * and it redraws the loaded accounts through refreshAssets.
     */
    private static class WeakRefHandler extends WeakHandler<LoanPayAct> {
        WeakRefHandler(LoanPayAct ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message msg) {
            if (msg.what == 257) {
                getRef().refreshAssets();
            }
        }
    }

    /**
     * Account the edited bill was linked to before. loadAssets fills it only in edit mode, where
     * it seeds the pay account and is written back on submit.
     */
    private AssetAccount aboutAsset;//对应资产
    /**
     * Filled only in edit mode, by loadAssets, with the debt or loan account the bill belongs to.
     * It stays null in the other modes.
     */
    private AssetAccount currentAsset;//操作的账户  债务的负债账户 债权的资产 类型的账户
    /**
     * Account from the launch intent. It is null in edit mode, where the bill carries the accounts
     * instead. Every mode check except isEditMode depends on it.
     */
    private AssetAccount asset;
    /**
     * Read from the intent. It only counts together with a non-null debt-loan asset; see
     * isAppendMode and isPayMode.
     */
    private boolean appendMode = false;//是不是追加的操作

    /**
     * Becomes null when the clear button is pressed; submit then stamps the bills with the current
     * time.
     */
    private Calendar calendar = Calendar.getInstance();//操作时间
    /**
     * Always held as a magnitude; setMoney caps it at the outstanding balance in repayment mode.
     */
    private double money = 0;//本金
    /**
     * Only settable outside append and edit modes. A positive value in repayment mode produces a
     * separate interest bill.
     */
    private double interest = 0;//利息
    /**
     * Null until an account is chosen, or loaded in edit mode; refreshSummary hides the total
     * while it is null.
     */
    private AssetAccount payAccount;//还款或者收回的账户

    private TextInputLayout amountLayout;
    private TextInputLayout interestLayout;
    private TextInputLayout remarkLayout; //备注
    private TextView assetText;//设置多个用于显示操作的对应账户
    private TextView summaryText;//用于显示汇总结果
    private TextView dateText;//用于显示时间

    private ProgressButton submitButton;
    private ChooseAssetFragment chooseAssetSheet;//修改对应账户
    private Dialog dateDialog;//选择时间对话框
    private ChooseDateView dateView;
    private WeakRefHandler handler = new WeakRefHandler(LoanPayAct.this);
    /**
     * The bill being edited, from the launch intent. Its presence alone switches the screen into
     * edit mode, and submit changes this same object.
     */
    private Bill bill;

    @Override
    public int getLayout() {
        return R.layout.act_loan_pay;
    }

    /**
     * 设置金额
     *
     * @param money
     */
    private void setMoney(double money) {
        // The sign is dropped first, so negative balances and entries are handled as magnitudes.
        // In repayment mode an amount above the balance is split: with a balance of -500 and an
        // entry of 600, assetMoney is 500 and overflow is 500 - 600 = -100, so money becomes 500,
        // interest becomes 100 and a confirmation dialog is shown.
        money = Math.abs(money);

        if (isPayMode()) {
            //还款需要比较下 如果超出了 则需要多余的变成利息
            double assetMoney = Math.abs(asset.getMoney());
            double overflow = ArithUtils.subtract(assetMoney, money);
            if (overflow < 0) {
                //超出阈值
                this.money = assetMoney;
                setInterest(Math.abs(overflow));

                showDialog(DialogHelper.INSTANCE.buildSimpleConfirmDialog(this,
                        getString(R.string.loan_delete_title),
                        getString((isDebt() ? R.string.loan_delete_debt_confirm : R.string.loan_delete_lend_confirm)),
                        null)
                );
            } else {
                this.money = money;
            }
        } else {
            this.money = money;
        }
        // Writes the settled value back, so the field shows the capped amount rather than what was
        // typed.
        amountLayout.getEditText().setText(ViewAnimUtils.intForDouble(this.money));
        refreshSummary();
    }

    /**
     * 设置利息金额
     *
     * @param amount
     */
    private void setInterest(double amount) {
        // Append and edit modes carry no interest. The interest block is hidden and the stored
        // interest is left untouched.
        if (isAppendMode() || isEditMode()) {
            fview(R.id.asset_interest_wrap).setVisibility(View.GONE);
        } else {
            this.interest = amount;
            interestLayout.getEditText().setText(ViewAnimUtils.intForDouble(this.interest));
            refreshSummary();
        }
    }

    /**
     * 显示当前操作的账户
     *
     * @param asset
     */
    private void showAsset(AssetAccount asset) {
        // A null account hides the whole row rather than showing an empty name.
        if (asset != null) {
            (fview(R.id.selected_asset_wrap)).setVisibility(View.VISIBLE);
            ((TextView) fview(R.id.selected_asset)).setText(asset.getName());
        } else {
            (fview(R.id.selected_asset_wrap)).setVisibility(View.GONE);
        }
    }

    /**
     * 选择的账户变化
     *
     * @param asset
     */
    private void setSelectedAccount(AssetAccount asset) {
        // Passing null clears the pay account; the label is only rewritten for a non-null account.
        // The summary is recomputed either way because it depends on payAccount.
        this.payAccount = asset;

        if (this.payAccount != null) {
            assetText.setText(this.payAccount.getName() + " " + ViewAnimUtils.formatNumber(payAccount.getMoney()));
        }
        refreshSummary();
    }

    /**
     * Append and repayment modes both need a debt-loan asset and differ only in appendMode, so at
     * most one of them holds. Edit mode is decided separately, by the bill.
     */
    private boolean isAppendMode() {
        return appendMode && asset != null && asset.isDebtLoan();
    }

    private boolean isEditMode() {
        return bill != null;
    }

    private boolean isPayMode() {
        return !appendMode && asset != null && asset.isDebtLoan();
    }

    /**
     * A global user setting. When it is on, dates are shown and picked with hour and minute.
     */
    private boolean isBillTimeEnabled() {
        return UserSwitch.isBillTimeOpend();
    }

    /**
     * 更新提交按钮 的背景颜色
     *
     * @param isdebt
     */
    private void updateSubmitButton(boolean isdebt) {
        // Lollipop and later tint the existing background with the theme's spend or income colour;
        // older versions swap in a fixed drawable.
        if (isdebt) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                submitButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getSpendColor()));
            } else {
                submitButton.setBackgroundResource(R.drawable.bg_button_spend);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                submitButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getIncomeColor()));
            } else {
                submitButton.setBackgroundResource(R.drawable.bg_button_income);
            }
        }
    }

    /**
     * 刷新标题 和 提示信息  针对债务和债权
     *
     * @param stype
     */
    private void updateTitleAndHints(int stype) {
        // Sets the title, hints and labels from the mode and stype, and makes the labels
        // non-clickable. Only the stype values 52 and 51 are handled. Any other value, such as the
        // -1 that initViews passes for an edit bill of neither kind, leaves the layout's texts,
        // except that append mode still sets the account label.
        TextView timeText = fview(R.id.loan_time_label);
        TextView opText = fview(R.id.loan_op_label);
        TextView assetText = fview(R.id.loan_asset_label);

        //add债务和债权
        if (isAppendMode()) {
            if (stype == 52) {
                setTitle(R.string.loan_title_repay);
                timeText.setText(R.string.loan_repay_time);
                opText.setText(R.string.loan_op_repay);
                opText.setClickable(false);
                timeText.setClickable(false);
                amountLayout.setHint(getString(R.string.loan_repay_amount_hint));
            } else if (stype == 51) {
                setTitle(R.string.loan_title_collect);
                timeText.setText(R.string.loan_collect_time);
                opText.setText(R.string.loan_op_collect);
                opText.setClickable(false);
                timeText.setClickable(false);
                amountLayout.setHint(getString(R.string.loan_collect_amount_hint));
            }
            assetText.setText(R.string.loan_from_asset);
            // Only append mode fills the date text here. Edit mode fills it later through setDate,
            // and repayment mode does not fill it at this point.
            refreshDateText();
        } else if (isPayMode()) {//还款页面
            // The amount hint follows whether the account is a debt, while the title and the other
            // labels follow stype.
            String label = getString((isDebt() ? R.string.loan_repay_money : R.string.loan_collect_money));
            amountLayout.setHint(label);
            if (stype == 52) {
                setTitle(R.string.loan_title_edit_borrow);
                timeText.setText(R.string.loan_title_add_borrow);
                opText.setText(R.string.loan_op_collect);
                opText.setClickable(false);
                timeText.setClickable(false);

                interestLayout.setHint(this.getString(R.string.loan_borrow_interest_hint));
                assetText.setText(R.string.loan_borrow_to_asset);
            } else if (stype == 51) {
                setTitle(R.string.loan_title_edit_lend);
                timeText.setText(R.string.loan_title_add_lend);
                opText.setText(R.string.loan_op_repay);
                opText.setClickable(false);
                timeText.setClickable(false);

                interestLayout.setHint(this.getString(R.string.loan_lend_interest_hint));
                assetText.setText(R.string.loan_lend_to_asset);
            }
        } else if (isEditMode()) {
            if (stype == 52) {
                setTitle(R.string.loan_title_edit_repay);
                amountLayout.setHint(getString(R.string.loan_repay_amount_hint));
                timeText.setText(R.string.loan_repay_time);
                opText.setText(R.string.loan_op_repay);
                opText.setClickable(false);
                timeText.setClickable(false);
                assetText.setText(R.string.loan_from_asset);
            } else if (stype == 51) {
                setTitle(R.string.loan_title_edit_collect);
                amountLayout.setHint(getString(R.string.loan_collect_amount_hint));
                timeText.setText(R.string.loan_collect_time);
                opText.setText(R.string.loan_op_collect);
                opText.setClickable(false);
                timeText.setClickable(false);
                assetText.setText(R.string.loan_from_asset);
            }
        }
    }

    private void refreshDateText() {
        // Nothing is written once the clear button has nulled calendar. With bill time on, both
        // date and time are shown; otherwise only the date.
        if (calendar != null) {
            if (isBillTimeEnabled()) {
                dateText.setText(DateUtils.formatDateTime(calendar.getTimeInMillis()));
            } else {
                dateText.setText(DateUtils.formatDate(calendar));
            }
        }
    }

    /**
     * Requires asset, so it is only reached in append and repayment modes. In edit mode,
     * refreshSummary returns before its call.
     */
    private boolean isDebt() {
        return asset.isDebt();
    }

    /**
     * Runs through the handler once loadAssets finishes. It shows the bill's debt account and
     * makes the previously linked account the selected pay account.
     */
    private void refreshAssets() {
        showAsset(currentAsset);
        setSelectedAccount(aboutAsset);
    }

    /**
     * Makes the date text display-only and ties it to its clear button. Clearing nulls calendar as
     * well as the text. While the text is empty, the watcher shows the check icon and hides the
     * clear button; it reverses both once text is present.
     */
    private TextView bindClearableTextView(int tvId, int clearId) {
        final TextView textView = fview(tvId);
        textView.setFocusable(false);
        textView.setClickable(false);
        final View clearView = fview(clearId, v -> {
            calendar = null;
            textView.setText(null);
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0);
                    clearView.setVisibility(View.GONE);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
        return textView;
    }

    /**
     * 清除输入框焦点
     *
     */
    private void clearInputFocus() {
        // Taking focus from both fields fires their focus listeners, which parse the typed text
        // into money and interest. onClick calls this first, so submit reads the latest entries.
        amountLayout.getEditText().clearFocus();
        interestLayout.getEditText().clearFocus();
    }

    /**
     * 刷新汇总结果
     */
    private void refreshSummary() {
        // The total is hidden when it is zero, when no pay account is chosen, or while a bill is
        // being edited. Otherwise its sign and colour follow the direction of the money. For
        // example, repaying a debt with money 500 and interest 100 reads -600 in the spend colour,
        // while adding to a debt reads + in the income colour.
        double summary = money + interest;
        if (summary == 0 || payAccount == null || isEditMode()) {
            summaryText.setVisibility(View.GONE);
        } else {
            summaryText.setVisibility(View.VISIBLE);
            String moneyStr = ViewAnimUtils.getMoneyStr(Math.abs(summary));

            if (isEditMode()) {
                if (bill.isZhaiwuLoan()) {
                    summaryText.setTextColor(ThemeColors.getSpendColor());
                    summaryText.setText("-" + moneyStr);
                } else {
                    summaryText.setTextColor(ThemeColors.getIncomeColor());
                    summaryText.setText("+" + moneyStr);
                }
            } else if (isAppendMode()) {//新增
                if (isDebt()) {//负债账户
                    summaryText.setTextColor(ThemeColors.getIncomeColor());
                    summaryText.setText("+" + moneyStr);
                } else {//债权
                    summaryText.setTextColor(ThemeColors.getSpendColor());
                    summaryText.setText("-" + moneyStr);
                }
            } else if (isPayMode()) {
                if (isDebt()) {
                    summaryText.setTextColor(ThemeColors.getSpendColor());
                    summaryText.setText("-" + moneyStr);
                } else {//收回
                    summaryText.setTextColor(ThemeColors.getIncomeColor());
                    summaryText.setText("+" + moneyStr);
                }
            }
        }
    }

    private void showDateDialog() {
        // A dialog that is already on screen is not opened again.
        if (dateDialog != null && dateDialog.isShowing()) {
            return;
        }

        // The date view and the dialog are built once and reused. Each opening loads the current
        // calendar into the view; after a clear, the view keeps its previous values.
        if (dateView == null) {
            dateView = (ChooseDateView) LayoutInflater.from(this).inflate(R.layout.layout_choose_date_dialog, null);
            dateView.setEnableTime(isBillTimeEnabled());
        }
        if (calendar != null) {
            dateView.setDate(calendar);
            dateView.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }

        // A date can be confirmed two ways: this callback from the view dismisses the dialog, and
        // the positive button below reads the view's fields. Both pass a null calendar, so setDate
        // builds one from the parts.
        dateView.setOnDateSetListener((year, monthOfYear, dayOfMonth, hour, minute) -> {
            if (dateDialog != null) {
                dateDialog.dismiss();
            }

            setDate(null, year, monthOfYear, dayOfMonth, hour, minute);
        });

        if (dateDialog == null) {
            MaterialAlertDialogBuilder dialog = DialogHelper.INSTANCE.buildBaseDialog(this);
            dialog.setPositiveButton(R.string.dialog_ok, (dialog1, which) ->
                    setDate(null,
                            dateView.getYear(),
                            dateView.getMonth(),
                            dateView.getDayOfMonth(),
                            dateView.getHour(),
                            dateView.getMinute())).setNegativeButton(R.string.dialog_cancel, null);
            dialog.setView(dateView);
            dateDialog = dialog.create();
        }
        dateDialog.show();
    }

    private BillImageView imageFragment = null;
    private TextView imageButton;

    /**
     * Hiding acts only if the image area already exists. Showing inflates the ViewStub on first
     * use only, since a stub can be inflated once. The presenter starts with the edited bill's
     * images or none, and the image button's selected state mirrors the area's visibility.
     */
    private void setImageVisible(boolean visible) {
        if (!visible) {
            if (imageFragment != null) {
                imageFragment.refreshVisible(false);
            }
            return;
        }

        if (imageFragment == null) {
            View wrap = ((ViewStub) fview(R.id.bill_image_wrap_stub)).inflate();

            imageFragment = new BillImageView();
            ImagePresenter imagePresenter = new AddBillImagePresenter(imageFragment);
            imagePresenter.init(bill == null ? null : bill.getImages());
            imageFragment.init(getSupportFragmentManager(), -1, imagePresenter, wrap,
                    new BillImageView.ImageListener() {
                        @Override
                        public void onImageListChanged() {
                        }

                        @Override
                        public void onVisibleChanged(boolean visible) {
                            imageButton.setSelected(visible);
                        }
                    }
            );
        }

        imageFragment.refreshVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two start methods supply either an asset with an append flag or a bill to edit. A
        // launch that yields none of the three modes shows a not-found toast and closes before any
        // view is set up.
        Intent intent = getIntent();
        if (intent != null) {
            asset = intent.getParcelableExtra("extra_asset");
            appendMode = intent.getBooleanExtra("extra_append", false);
            bill = intent.getParcelableExtra("extra_edit_bill");
        }

        if (isPayMode() || isAppendMode() || isEditMode()) {
            initViews();
        } else {
            ToastUtils.getInstance().showShort(R.string.asset_not_found);
            finish();
        }
    }

    private void initViews() {
        amountLayout = fview(R.id.asset_amount_layout);//金额
        amountLayout.getEditText().addTextChangedListener(
                new AmountTextWatcher(amountLayout.getEditText()));
        // The typed amount is read only when the field loses focus, not on each keystroke.
        amountLayout.getEditText().setOnFocusChangeListener((v, focus) -> {
            if (!focus) {
                String amountStr = amountLayout.getEditText().getText().toString().trim();
                try {
                    // An empty field counts as 0. A bad number throws here and the old money is
                    // kept. Note that the field is assigned before setMoney caps it.
                    money = TextUtils.isEmpty(amountStr) ? 0 : Double.parseDouble(amountStr);
                    setMoney(money);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });

        interestLayout = fview(R.id.asset_interest_layout);//利息
        interestLayout.getEditText().addTextChangedListener(
                new AmountTextWatcher(interestLayout.getEditText()));
        // Works like the amount field: text that cannot be parsed leaves interest unchanged. In
        // append and edit modes, setInterest only hides the block.
        interestLayout.getEditText().setOnFocusChangeListener((v, focus) -> {
            if (!focus) {
                try {
                    String interestStr = interestLayout.getEditText().getText().toString().trim();
                    setInterest(TextUtils.isEmpty(interestStr) ? 0 : Double.parseDouble(interestStr));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });

        remarkLayout = fview(R.id.asset_remark_layout);//备注
        // Clicks on the account row, date row, submit button, interest help and image button all
        // go to onClick.
        fview(R.id.loan_account_layout, this);
        assetText = fview(R.id.add_bill_selected_asset);//操作
        assetText.setFocusable(false);
        assetText.setClickable(false);
        summaryText = fview(R.id.asset_summary);//结果
        fview(R.id.asset_choose_date, this);
        dateText = bindClearableTextView(R.id.add_bill_time, R.id.add_bill_time_cleaner);//时间

        submitButton = fview(R.id.asset_submit, this);
        fview(R.id._borrow_tv_info_interest, this);

        // Append mode starts with empty amounts and no interest; the button colour follows
        // asset.isLoan().
        if (isAppendMode()) {
            fview(R.id.asset_interest_wrap).setVisibility(View.GONE);

            updateTitleAndHints(asset.getStype());

            //初始化当前asset
            showAsset(asset);
            updateSubmitButton(asset.isLoan());
        } else if (isPayMode()) {
            //债务账户
            money = Math.abs(asset.getMoney());
            // Repayment prefills the whole outstanding balance as the amount, and interest keeps
            // its initial 0.
            setMoney(money); //先填充本金
            setInterest(interest); //填充利息

            //ui
            updateTitleAndHints(asset.getStype());
            showAsset(asset);
        } else if (isEditMode()) {
            //修改
            money = Math.abs(bill.getMoney());
            // Edit mode prefills the bill's amount. asset is null here, so setMoney takes its
            // uncapped branch, and setInterest hides the interest block. payAccount and
            // currentAsset stay null until loadAssets reports back.
            setMoney(money); //先填充本金
            setInterest(interest); //填充利息

            // A loan bill maps to 52 and a debt bill to 51, the values updateTitleAndHints checks
            // on an account's stype.
            int type = -1;
            if (bill.isZhaiwuLoan()) {
                type = 52;
            } else if (bill.isZhaiwuDebt()) {
                type = 51;
            }
            updateSubmitButton(bill.isZhaiwuLoan());
            updateTitleAndHints(type);
            remarkLayout.getEditText().setText(bill.getRemark());

            //资产 从bill里面取 对应的 债务资产(固定) 真实资产 （可变）
            loadAssets(Bill.getZhaiwuCurrentAssetId(bill), Bill.getZhaiwuAboutAssetId(bill));

            //时间
            Calendar c = Calendar.getInstance();
            // The bill time is stored in seconds; multiplying by 1000 gives the milliseconds
            // Calendar expects. Because c is passed, setDate ignores the zero fields.
            c.setTimeInMillis(bill.getTimeInSec() * 1000);
            setDate(c, 0, 0, 0, 0, 0);
        }

        // The image button is shown in every mode, and an edited bill that already has images
        // opens the image area at once.
        imageButton = fview(R.id.bar_btn_image, this);
        imageButton.setVisibility(View.VISIBLE);
        if (bill != null && CollectionUtils.notEmpty(bill.getImages())) {
            setImageVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        clearInputFocus();

        switch (v.getId()) {
            case R.id.loan_account_layout: {
                //修改还款账户
                if (chooseAssetSheet == null) {
                    // The sheet is created once. Each choice replaces payAccount and refreshes the
                    // label and the summary.
                    chooseAssetSheet = new ChooseAssetFragment();
                    chooseAssetSheet.setOnChooseAssetListener((dialog, currentSelected) -> {
                        dialog.dismiss();
                        setSelectedAccount(currentSelected);
                    });
                }
                chooseAssetSheet.show(getSupportFragmentManager(), "choose_asset_sheet");
                break;
            }

            case R.id.asset_submit:
                submit();
                break;

            case R.id.asset_choose_date: {//编辑时间
                showDateDialog();
                break;
            }

            case R.id._borrow_tv_info_interest:
                WebViewActivity.start(LoanPayAct.this, RemoteConfig.getZhaiwuLiXiGuideUrl(), getString(R.string.loan_interest_help));
                break;

            case R.id.bar_btn_image:
                // Opens the image area when it is hidden. When it is showing, it closes only if no
                // images are selected, so chosen images stay visible.
                if (imageFragment == null || !imageFragment.isShowing()) {
                    setImageVisible(true);
                } else {
                    if (CollectionUtils.isEmpty(imageFragment.getSelectedImagePaths())) {
                        setImageVisible(false);
                    }
                }
                break;
        }

    }

    /**
     * A given calendar is stored as it is. Otherwise a new Calendar set to the current moment
     * receives the picked fields; its seconds and milliseconds keep the current moment's values,
     * and monthOfYear is zero-based as Calendar.MONTH requires.
     */
    private void setDate(Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
        if (calendar != null) {
            this.calendar = calendar;
        } else {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            this.calendar = calendar;
        }

        refreshDateText();
    }

    /**
     * 初始化账户信息
     */
    private void loadAssets(final long assetId, final long myAssetId) {
        // Looks up both accounts inside ThreadUtils.execute, then sends message 257 to the
        // handler, whose onMessage calls refreshAssets. A related-account id of 0 or less leaves
        // aboutAsset null, so refreshAssets clears the pay account.
        ThreadUtils.execute(() -> {
            AssetAccountManager assetAccountManager = new AssetAccountManager();
            //对应的负债账户
            currentAsset = assetAccountManager.findById(assetId);

            if (myAssetId > 0) {
                aboutAsset = assetAccountManager.findById(myAssetId);
            }

            handler.sendEmptyMessage(257);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from picking images are passed on only while the image area is showing.
        if (imageFragment != null && imageFragment.isShowing()) {
            imageFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        // Bill times are in seconds, taken from the chosen date, or from the current time if the
        // date was cleared.
        String remark = remarkLayout.getEditText().getText().toString().trim();

        long calendarTime = calendar != null ? (calendar.getTimeInMillis() / 1000) : DateUtils.nowInSec();

        // Submission stops with a toast while the image area reports its images as not ready.
        if (imageFragment != null && !imageFragment.imagePrepared()) {
            ToastUtils.getInstance().showLong(R.string.image_not_ready);
            return;
        }

        ArrayList<String> images = (imageFragment != null ? imageFragment.getImageUrls() : null);
        Bill newBill = null;

        if (isEditMode()) {//编辑
            int titleId;
            // Editing requires a positive amount; interest plays no part in editing.
            if (money <= 0) {
                titleId = bill.isZhaiwuDebt() ? R.string.loan_repay_money_required : R.string.loan_collect_money_required;
                ToastUtils.getInstance().showShort(titleId);
                return;
            }

            // The old amount is saved before the bill is overwritten, so BillOperator receives
            // both the old and the new amount for the debt account and for the accounts linked
            // before and after the edit.
            double oldMoney = bill.getMoney();
            // The edited bill object itself is changed: its status is set to 2 and its update time
            // is stamped.
            newBill = bill;
            newBill.setMoney(money);
            newBill.setRemark(remark);
            newBill.setTimeInSec(calendarTime);
            newBill.setImages(images);
            newBill.setStatus(2);
            newBill.setUpdateTimeInSec(DateUtils.nowInSec());

            //关联资产
            Bill.setZhaiwuAboutAsset(newBill, payAccount);

            //同步当前账户操作数据
            BillOperator.processZhaiwuCurrentAssetData(bill.getType(), money, currentAsset, oldMoney);
            //同步实际操作账户数据
            BillOperator.processZhaiwuAboutAssetData(bill.getType(), money, 0, payAccount, oldMoney, aboutAsset);

            //更新bill的 关联资产等信息
            BillOperator.processZhaiwuBillDescInfo(bill, currentAsset, payAccount);
        } else {//新增
            boolean isdebt = isDebt();

            // Append needs a positive amount, while repayment accepts principal, interest or both,
            // so an interest-only repayment passes.
            if (isAppendMode()) {//新增
                int titleId;
                if (money <= 0) {
                    titleId = isdebt ? R.string.loan_repay_money_required : R.string.loan_collect_money_required;
                    ToastUtils.getInstance().showShort(titleId);
                    return;
                }
            } else {//还款
                if (money <= 0 && interest <= 0) {
                    ToastUtils.getInstance().showShort(isdebt ? R.string.loan_repay_money_or_interest_required : R.string.loan_collect_money_or_interest_required);
                    return;
                }
            }

            //根据类型 确定针对 债务账户和实际账户的变化
            int type = isdebt ? 9 : 4;

            // A repayment's type depends on whether the account is a debt, and append mode
            // replaces it with its own pair: a debt account gives 9 for repayment and 6 for
            // append, any other account 4 and 7.
            if (isAppendMode()) {//新增
                type = isdebt ? 6 : 7;
            }

            //当前账户 用于新增和还款
            if (money > 0) {
                // No principal bill is made when money is 0, as in an interest-only repayment.
                // newBill then stays null and only the interest bill is saved, but the pay account
                // is still passed to BillOperator below along with the interest.
                newBill = Bill.newInstance(type, remark, money, calendarTime, images);

                //关联债务账户
                Bill.setZhaiwuCurrentAsset(newBill, asset);
                //关联资产
                Bill.setZhaiwuAboutAsset(newBill, payAccount);

                //同步当前账户操作数据
                BillOperator.processZhaiwuCurrentAssetData(newBill.getType(), money, asset, 0);

                //更新bill的 关联资产等信息
                BillOperator.processZhaiwuBillDescInfo(newBill, asset, payAccount);
            }

            //实际 账户 用于新增 和 还款
            BillOperator.processZhaiwuAboutAssetData(type, money, interest, payAccount, 0, null);
        }

        // Balances are persisted after the in-memory processing above. Edit mode has a null asset,
        // so its loaded debt account and previous related account are written instead.
        AssetAccountManager assetAccountManager = new AssetAccountManager();
        // Each of the up to four accounts is written only when it is non-null; payAccount was
        // passed to BillOperator above before this write.
        if (aboutAsset != null) {
            assetAccountManager.insertOrReplace(aboutAsset, false);
        }
        //更新实际账户信息
        if (payAccount != null) {
            assetAccountManager.insertOrReplace(payAccount, false);
        }
        //更新债务变化
        if (asset != null) {
            assetAccountManager.insertOrReplace(asset, false);
        }
        if (currentAsset != null) {
            assetAccountManager.insertOrReplace(currentAsset, false);
        }

        saveAndSync(newBill, remark);
    }

    private void saveAndSync(Bill newBill, String remark) {
        BillRepository billRepository = new BillRepository();
        // The interest bill is saved before the principal bill. buildInterestBill returns null
        // outside repayment mode or when interest is not positive.
        if (isPayMode() && !appendMode) {//是还款 同时利息不为0 则需要单独保存 这一部分的利息数据 用利息支出 或者 利息收益
            Bill billInterest = buildInterestBill(remark);
            if (billInterest != null) {
                billRepository.saveOrUpdateBill(billInterest);
                Logger.d("Zhaiwu", "保存利息收支 " + billInterest);
            }
        }

        if (newBill != null) {
            billRepository.saveOrUpdateBill(newBill);
            Logger.d("Zhaiwu", "保存债务 收款&还款记录 " + newBill);
        }

        // A progress dialog covers the sync. Both the finished and the error callbacks lead to
        // notifyAndFinish, so the screen closes whether or not the sync succeeds.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));

        //开始同步
        SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), new SyncListener() {
            @Override
            public void onSyncFinished() {
                notifyAndFinish();
            }

            @Override
            public void onSyncError(String msg) {
                notifyAndFinish();
            }
        });
    }

    private void notifyAndFinish() {
        // The general asset and bill refresh actions are sent every time, then one action for the
        // mode that applies, tested in the order append, edit, repayment.
        clearDialog();

        //通知
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal");

        if (isAppendMode()) {
            BroadcastSender.sendEmptyAction("com.free2017.broadcastloan.append");
        } else if (isEditMode()) {
            BroadcastSender.sendEmptyAction("com.free2017.broadcastloan.edit");
        } else if (isPayMode()) {
            BroadcastSender.sendEmptyAction("com.free2017.broadcastloan.pay");
        }

        finish();
    }

    /**
     * 创建利息账单
     *
     * @param remark
     * @return
     */
    private Bill buildInterestBill(String remark) {
        // Only a repayment with positive interest produces a bill. Without a chosen date, its time
        // is one second past the current time. A blank remark is replaced by the default interest
        // remark, and the type is 10 for a debt account and 11 otherwise.
        if (!isPayMode() || interest <= 0) return null;

        long calendarTime = calendar != null ? (calendar.getTimeInMillis() / 1000) : DateUtils.nowInSec() + 1;
        Bill billInterest = Bill.newInstance(isDebt() ? 10 : 11,
                TextUtils.isEmpty(remark) ? getString(R.string.loan_interest_remark) : remark, interest, calendarTime, null);

        //关联债务账户
        Bill.setZhaiwuCurrentAsset(billInterest, asset);

        //关联资产
        Bill.setZhaiwuAboutAsset(billInterest, payAccount);

        //更新bill的 关联资产等信息
        BillOperator.processZhaiwuBillDescInfo(billInterest, asset, payAccount);
        return billInterest;
    }

    /**
     * 追加债务或还款
     *
     * @param context
     * @param zhaiwu
     */
    public static void start(Context context, AssetAccount zhaiwu, boolean append) {
        // A null account is ignored. The append flag chooses between adding to the account and
        // paying or collecting against it; onCreate closes the screen unless the account is a
        // debt-loan one.
        if (zhaiwu == null) return;

        Intent intent = new Intent(context, LoanPayAct.class);
        intent.putExtra("extra_asset", zhaiwu);
        intent.putExtra("extra_append", append);
        context.startActivity(intent);
    }

    /**
     * 编辑债务账单
     *
     * @param context
     * @param bill
     */
    public static void start(Context context, Bill bill) {
        // Only bills that are debt or loan entries open the editor; null or any other bill is
        // ignored and nothing starts.
        if (bill == null || !(bill.isZhaiwuDebt() || bill.isZhaiwuLoan())) return;

        Intent intent = new Intent(context, LoanPayAct.class);
        intent.putExtra("extra_edit_bill", bill);
        context.startActivity(intent);
    }
}

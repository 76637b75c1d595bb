/*
 * Drives the form for adding a new credit-style asset account or editing an existing one. onAdd or
 * onEdit uses the views that initViews finds, so initViews must run first. Whichever of the two
 * runs sets assetType or account, and a non-null account means edit mode. The bank sheet, the day
 * picker and the clear icons all write to shared state (bank, stateDate, payDate), which
 * startSubmit reads to check the form and build an AssetAccount, with CreditInfo only when needed,
 * before passing it to the presenter. In edit mode the bank name is looked up on a worker thread
 * and applied through BankNameHandler.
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

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.common.config.BankManager;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bank;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.card.bank.BankListDialog;
import com.brarara.qianji.ui.view.ValueGridPicker;
import com.brarara.qianji.widget.input.MoneyTextWatcher;

import java.util.List;

public class SubmitCreditAssetViewImpl
    extends BaseV<SubmitCreditAssetPresenter>
    implements SubmitCreditAssetView, View.OnClickListener {

  /**
   * Account being edited; it is set only by onEdit, and a non-null value puts every method into
   * edit mode.
   */
  private AssetAccount account;

  /**
   * Type chosen for a new account, set by onAdd; startSubmit refuses to continue in add mode while
   * it is null.
   */
  private AssetType assetType;

  /**
   * Created on first use and then reused, so its pick callback is registered only once.
   */
  private BankListDialog bankSheet;
  /**
   * Bank picked in the sheet, or null until one is picked; in add mode a type that needs a bank
   * cannot be submitted while this is null.
   */
  private Bank bank;

  /**
   * Built once with 31 values and shared by both day rows; its listener is replaced each time it
   * opens.
   */
  private ValueGridPicker dayPicker;
  /**
   * Day of month from 1 to 31, or -1 when unset; an unset day is written into the credit info as
   * zero.
   */
  private int stateDate = -1;
  /**
   * Payment day, with the same range and unset rule as stateDate.
   */
  private int payDate = -1;

  private MaterialToolbar toolbar;
  private TextInputLayout nameLayout;
  private TextInputLayout moneyLayout;
  /**
   * startSubmit reads this switch again through findView with the same id instead of using this
   * field.
   */
  SwitchMaterial incountSwitch;
  private TextInputLayout limitLayout;
  private SwitchMaterial stateIncountSwitch;
  private ProgressButton submitButton;

  /**
   * Created in the constructor so it already exists when findBankName posts a bank name to it from
   * a worker thread.
   */
  private BankNameHandler handler;
  private FragmentManager fragmentManager;

  public SubmitCreditAssetViewImpl(FragmentManager fragmentManager) {
    handler = new BankNameHandler(this);
    this.fragmentManager = fragmentManager;
  }

  /**
   * Makes both day rows open the picker and wires their clear icons; onAdd and onEdit call it
   * last.
   */
  private void bindClicks() {
    findView(R.id.stateDateSelectLayout, this);
    bindClearableText(R.id.stateDateText, R.id.stateDateClear, true);

    findView(R.id.payDateSelectLayout, this);
    bindClearableText(R.id.payDateText, R.id.payDateClear, false);
  }

  private boolean isEditMode() {
    return account != null;
  }

  /**
   * Checks run in order and stop at the first failure with a toast. The type and bank checks apply
   * only to new accounts, because an edited account never gets a type here.
   */
  private void startSubmit() {
    boolean editMode = isEditMode();
    if (!editMode) {
      if (assetType == null) {
        ToastUtils.getInstance().showToast(R.string.plz_select_asset_type);
        return;
      }
      // A missing bank also reopens the bank sheet so one can be picked right away.
      if (assetType.needBank() && bank == null) {
        ToastUtils.getInstance().showToast(R.string.plz_choose_bank);
        showBankChooser();
        return;
      }
    }

    String name = nameLayout.getEditText().getText().toString().trim();
    if (TextUtils.isEmpty(name)) {
      nameLayout.getEditText().requestFocus();
      ToastUtils.getInstance().showToast(R.string.plz_input_asset_name);
      return;
    }

    SwitchMaterial switchIncount = findView(R.id.addAsset_incountSwitch);

    double initMoney = FunctionUtils.parseDouble(moneyLayout.getEditText().getText().toString());
    double limitValue = FunctionUtils.parseDouble(limitLayout.getEditText().getText().toString());

    // In edit mode the existing object is changed in place rather than copied.
    AssetAccount account;
    if (editMode) {
      account = this.account;
    } else {
      account = new AssetAccount();
    }
    account.setName(name);
    account.setMoney(initMoney);
    account.setIncount(switchIncount.isChecked());
    // An edited account changes icon and color only if a bank was picked in this session, and its
    // type and subtype are never changed.
    if (editMode) {
      if (this.account.needBank() && bank != null) {
        account.setIcon(bank.icon);
        account.setColor(bank.color);
      }
    } else {
      // bank is non-null here, because the earlier check returns when it is missing.
      if (assetType.needBank()) {
        account.setIcon(bank.icon);
        account.setColor(bank.color);
      } else {
        account.setIcon(assetType.icon);
        account.setColor(assetType.color);
      }
      account.setType(assetType.type);
      account.setStype(assetType.stype);
    }

    CreditInfo creditInfo = account.getCreditInfo();
    // Credit info is created only when at least one field has a value; existing credit info is
    // always updated, not removed.
    boolean valid = stateDate > 0 || payDate > 0 || limitValue > 0 || creditInfo != null;
    // Example: a new account with no days and a limit of 0 gets no credit info; with payDate 15 it
    // gets statement day 0, pay day 15 and limit 0.
    if (valid) {
      if (creditInfo == null) {
        creditInfo = new CreditInfo();
      }
      // A cleared field is written as zero, so clearing it in edit mode removes its old stored
      // value.
      creditInfo.setStatedate(stateDate > 0 ? stateDate : 0);
      creditInfo.setPaydate(payDate > 0 ? payDate : 0);
      creditInfo.setLimit(limitValue > 0 ? limitValue : 0);
      creditInfo.setStateincount(stateIncountSwitch.isChecked());
      account.setCreditInfo(creditInfo);
    }

    // The button stays in progress until onSubmitFinished stops it.
    submitButton.startProgress();
    presenter.submitAsset(account, null);
  }

  @Override
  public void onClick(View v) {
    boolean isState;
    switch (v.getId()) {
      case R.id.chooseBankLayout:
        showBankChooser();
        break;
      case R.id.stateDateSelectLayout:
      case R.id.payDateSelectLayout:
        // One picker serves both rows, and this flag tells it which day field to fill.
        isState = v.getId() == R.id.stateDateSelectLayout;
        showDayPicker(isState);
        break;
      case R.id.submitButton:
        startSubmit();
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Fills the form from an existing account and switches to edit mode; a null account is ignored.
   * Days are shown only when positive, while the limit text is filled even when it is zero, for
   * example as 0.0.
   */
  @Override
  public void onEdit(AssetAccount account) {
    if (account == null) return;
    this.account = account;
    toolbar.setTitle("\u4fee\u6539\u8d26\u6237");
    toolbar.setNavigationIcon(R.drawable.arc_toolbar_back);

    ImageView imageView = findView(R.id.assetChooseResultImage);
    RequestBuilder builder = Glide.with(getContext())
        .load(account.getIcon())
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .circleCrop();
    builder.into(imageView);
    ((TextView) findView(R.id.assetChooseResultText)).setText(account.getName());
    moneyLayout.getEditText().setText(String.valueOf(account.getMoney()));
    nameLayout.getEditText().setText(account.getName());
    // The bank row only becomes clickable for accounts that need a bank.
    if (account.needBank()) {
      findView(R.id.chooseBankLayout, this);
      findView(R.id.chooseBankText).setVisibility(View.VISIBLE);
    }
    //credit info
    CreditInfo creditInfo = account.getCreditInfo();
    if (creditInfo != null) {
      if (creditInfo.getStatedate() > 0) {
        showDay(true, creditInfo.getStatedate());
      }
      if (creditInfo.getPaydate() > 0) {
        showDay(false, creditInfo.getPaydate());
      }
      limitLayout.getEditText().setText(String.valueOf(creditInfo.getLimit()));
      if (creditInfo.isStateIncount()) {
        stateIncountSwitch.setChecked(true);
      }
    }

    bindClicks();
    incountSwitch.setChecked(account.isIncount());

    // The account's icon is matched against the bank list to show the bank's name instead of the
    // account name.
    findBankName(account.getIcon());
  }

  // Looks up the bank whose icon matches in the background and posts its name to the handler
  private void findBankName(String bankIcon) {
    // Runs on a worker thread and reads and parses the whole bank list JSON on every call.
    ThreadUtils.execute(() -> {
      String json = BankManager.getBankList();
      Gson gson = new Gson();
      // Supplies the generic List<Bank> type so Gson builds Bank objects.
      TypeToken<List<Bank>> type =
          new BankListTypeToken(this);
      List<Bank> list = gson.fromJson(json, type.getType());
      // Each bank with a matching icon posts a message, so several matches set the label several
      // times and the last one sent stays shown.
      for (Bank bank : list) {
        if (TextUtils.equals(bank.icon, bankIcon)) {
          // The name reaches the UI through the handler rather than being set from this worker
          // thread.
          Message message = handler.obtainMessage();
          message.obj = bank.name;
          message.sendToTarget();
        }
      }
    });
  }

  /**
   * The listener is replaced on every open so a chosen day goes to the row that opened the picker;
   * picking a day fills that field and closes the dialog.
   */
  private void showDayPicker(final boolean isState) {
    if (dayPicker == null) {
      dayPicker = new ValueGridPicker(getContext(), 31);
    }
    dayPicker.setListener(day -> {
      showDay(isState, day);
      dismissDialog();
    });

    // setCurrentValue is called only when the field already holds a day.
    if (isState) {
      if (stateDate > 0) {
        dayPicker.setCurrentValue(stateDate);
      }
    } else if (payDate > 0) {
      dayPicker.setCurrentValue(payDate);
    }
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
    builder.title(R.string.credit_choose_day);
    builder.backgroundColorRes(R.color.c_ffffff);
    builder.titleGravity(GravityEnum.CENTER);
    builder.buttonsGravity(GravityEnum.CENTER);
    builder.positiveText(R.string.close);
    builder.customView(dayPicker.getContentView(), false);
    showDialog(builder.build());
  }

  /**
   * Single place where a day is both stored and displayed, used by the picker and by onEdit, so
   * the field and its text stay in step.
   */
  private void showDay(boolean isState, int day) {
    String text;
    TextView textView;
    if (isState) {
      stateDate = day;
      textView = findView(R.id.stateDateText);
      text = String.format(FunctionUtils.getString(R.string.credit_each_month), stateDate);
    } else {
      payDate = day;
      textView = findView(R.id.payDateText);
      text = String.format(FunctionUtils.getString(R.string.credit_each_month), payDate);
    }
    textView.setText(text);
    textView.setFocusable(false);
    textView.setClickable(false);
  }

  /**
   * Clearing sets the day back to -1, which startSubmit then writes as zero.
   */
  private TextView bindClearableText(final int textViewId, int iconId, final boolean isState) {
    final TextView textView = findView(textViewId);
    textView.setFocusable(false);
    textView.setClickable(false);
    final View clearView = findView(iconId, v -> {
      textView.setText(null);
      if (isState) {
        stateDate = -1;
      } else {
        payDate = -1;
      }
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
        boolean empty = TextUtils.isEmpty(s);
        // Text present shows the clear icon and removes the right arrow; empty text does the
        // reverse.
        clearView.setVisibility(empty ? View.GONE : View.VISIBLE);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            empty ? R.drawable.ic_arrow_right_gray : 0,
            0);
      }
    });
    return textView;
  }

  /**
   * Starts add mode for the given type and pre-fills the name with the type name; a null type is
   * ignored. A type needing a bank opens the bank sheet at once, and its icon is shown only after
   * a bank is picked.
   */
  @Override
  public void onAdd(AssetType assetType) {
    if (assetType == null) {
      return;
    }
    this.assetType = assetType;
    toolbar.setTitle(String.format(FunctionUtils.getString(R.string.add_asset2), assetType.name));

    nameLayout.getEditText().setText(assetType.name);
    if (assetType.needBank()) {
      //需要选择银行
      showBankChooser();
      findView(R.id.chooseBankLayout, this);
      findView(R.id.chooseBankText).setVisibility(View.VISIBLE);
    } else {
      ImageView imageView = findView(R.id.assetChooseResultImage);
      RequestBuilder builder = Glide.with(getContext())
          .load(assetType.icon)
          .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
          .circleCrop();
      builder.into(imageView);
      ((TextView) findView(R.id.assetChooseResultText)).setText(assetType.name);
    }

    bindClicks();
  }

  /**
   * Progress always stops, but the screen closes only on success and only when the context is an
   * Activity, so a failure leaves the form open for another try.
   */
  @Override
  public void onSubmitFinished(boolean success, AssetAccount account) {
    submitButton.stopProgress();
    if (success && getContext() != null && getContext() instanceof Activity) {
      ((Activity) getContext()).finish();
    }
  }

  /**
   * Changes only the label; the icon and the bank field stay as they were.
   */
  private void setBankName(String bankName) {
    ((TextView) findView(R.id.assetChooseResultText)).setText(bankName);
  }

  @Override
  protected void initViews() {
    // The form layout is inflated without a parent and then added to the submitLayout container of
    // the root view.
    View view = LayoutInflater.from(getContext()).inflate(R.layout._view_submit_credit_asset, null);
    ((ViewGroup) rootView.findViewById(R.id.submitLayout)).addView(view);

    toolbar = findView(R.id.toolbar);

    nameLayout = findView(R.id.addAsset_nameLayout);
    moneyLayout = findView(R.id.addAsset_moneyLayout);
    // Each money field gets its own watcher bound to its own EditText.
    moneyLayout.getEditText()
        .addTextChangedListener(new MoneyTextWatcher(moneyLayout.getEditText()));
    limitLayout = findView(R.id.addAsset_creditLimit);
    limitLayout.getEditText().addTextChangedListener(
        new MoneyTextWatcher(limitLayout.getEditText()));
    stateIncountSwitch = findView(R.id.addAsset_stateSwitch);

    incountSwitch = findView(R.id.addAsset_incountSwitch);
    // Only the submit button is bound here; the day rows and the bank row are bound later by
    // bindClicks, onAdd or onEdit.
    submitButton = findView(R.id.submitButton, this);
  }

  /**
   * Hides the keyboard first; the pick callback shows the chosen bank and dismisses the sheet.
   */
  private void showBankChooser() {
    FunctionUtils.hideKeyboard(getContext());
    if (bankSheet == null) {
      bankSheet = new BankListDialog();
      bankSheet.setCallback((item, position) -> {
        showBank(item);
        bankSheet.dismiss();
      });
    }
    bankSheet.show(fragmentManager, "");
  }

  /**
   * Shows the bank's icon and name, and in add mode only, replaces the account name with bank name
   * plus type name, for example bank "X" and type "Card" give "XCard", overwriting any typed name.
   */
  private void showBank(Bank b) {
    bank = b;
    ImageView icon = findView(R.id.assetChooseResultImage);
    RequestBuilder requestBuilder = Glide.with(getContext())
        .load(b.icon)
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .circleCrop();

    requestBuilder.into(icon);
    ((TextView) findView(R.id.assetChooseResultText)).setText(b.name);

    if (!isEditMode() && assetType != null) {
      String name;
      if (bank != null) {
        name = bank.name + assetType.name;
      } else {
        name = assetType.name;
      }
      nameLayout.getEditText().setText(name);
    }
  }

  /**
   * Hands the String in msg.obj to setBankName on the view it refers to.
   */
  private static class BankNameHandler
      extends WeakHandler<SubmitCreditAssetViewImpl> {

    BankNameHandler(SubmitCreditAssetViewImpl ref) {
      super(ref);
    }

    @Override
    protected void onMessage(Message msg) {
      String bankName = (String) msg.obj;
      SubmitCreditAssetViewImpl view = getRef();
      view.setBankName(bankName);
    }
  }
}

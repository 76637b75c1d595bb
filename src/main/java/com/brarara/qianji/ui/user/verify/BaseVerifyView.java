/*
 * Binds the verification screen's widgets to a VerifyPresenter: clicks on the get-code and submit
 * buttons are forwarded to the presenter, and the presenter's callbacks update the inputs, the
 * countdown label and the submit button's progress. On a successful check the account and code are
 * passed to the VerifySuccessListener set by the host.
 */
package com.brarara.qianji.ui.user.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.mvp.BaseV;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.user.LoginActivity;
import com.brarara.qianji.ui.user.VerifySuccessListener;

public abstract class BaseVerifyView extends BaseV<VerifyPresenter> implements VerifyView, View.OnClickListener {

  private EditText accountInput, verifyCodeInput;
  private TextView getCodeButton;
  private ProgressButton submitButton;

  private VerifySuccessListener verifyListener;

  @Override
  protected void initViews() {
    accountInput = (EditText) findView(R.id.account_input);
    verifyCodeInput = (EditText) findView(R.id.verify_code_input);

    getCodeButton = (TextView) findViewWithListener(R.id.btn_get_verify_code, this);
    submitButton = (ProgressButton) findViewWithListener(R.id.btn_verify_code, this);

    String extraInputAccount = presenter.getExtraInputAccount();
    // The passed-in account is prefilled only when it looks like a phone number or an email;
    // anything else leaves the field empty.
    if (FunctionUtils.isPhone(extraInputAccount) || FunctionUtils.isEmail(extraInputAccount)) {
      accountInput.setText(extraInputAccount);
    } else {
      accountInput.setText("");
    }

    accountInput.requestFocus();
    accountInput.setEnabled(true);
  }

  @Override
  public String getInputAccount() {
    // Input is trimmed, so the presenter's checks and the request see the account without
    // surrounding spaces.
    return accountInput.getText().toString().trim();
  }

  @Override
  public String getInputVerifyCode() {
    return verifyCodeInput.getText().toString().trim();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_get_verify_code:
        boolean requesting = presenter.getVerifyCode();
        // getVerifyCode returns false when a request is already running or the account is invalid;
        // the keyboard then stays open so the user can correct the input.
        if (requesting) {
          //隐藏键盘
          FunctionUtils.hideKeyboard(getContext());
        }
        break;
      case R.id.btn_verify_code:
        presenter.checkVerifyCode();
        break;
    }
  }

  //------------------- callbacks

  @Override
  public void onHasRegistered(String msg) {
    // The dialog is not cancelable, so the user must confirm; confirming opens LoginActivity with
    // the typed account as extra_login_id and finishes the current screen when its context is an
    // Activity.
    Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(getContext(), FunctionUtils.getAppContext().getString(R.string.tips), msg, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Context context = getContext();
        //转到具体登陆页

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("extra_login_id", getInputAccount());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task to the front and
        // clears the activities above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          activity.finish();
        }
      }
    });
    dialog.setCancelable(false);
    dialog.show();
  }

  @Override
  public void onInputAccountInvalidate(String msg) {
    accountInput.requestFocus();
    if (!TextUtils.isEmpty(msg)) {
      ToastUtils.getInstance().show(msg);
    }
  }

  @Override
  public void onInputCodeInvalidate(String msg) {
    verifyCodeInput.requestFocus();
    if (!TextUtils.isEmpty(msg)) {
      ToastUtils.getInstance().show(msg);
    }
  }

  @Override
  public void onVerifyCodeFailed(int errMsg) {
    submitButton.stopProgress();
    // The wrong code is cleared and focus returned so the user can type a new one.
    verifyCodeInput.setText("");
    verifyCodeInput.requestFocus();
    ToastUtils.getInstance().showError(errMsg);
  }

  @Override
  public void onVerifyCodeSuccess(String account, String code) {
    submitButton.stopProgress();
    // The listener is null when the host activity does not implement VerifySuccessListener.
    if (verifyListener != null) {
      verifyListener.onVerifySuccess(account, code);
    }
  }

  @Override
  public void refreshCountDown(String msg, boolean enable) {
    getCodeButton.setText(msg);
    getCodeButton.setEnabled(enable);
    // While the countdown runs (enable is false) the submit button also shows progress;
    // re-enabling the request button stops it.
    if (!enable) {
      submitButton.startProgress();
    } else {
      submitButton.stopProgress();
    }
  }

  @Override
  public void startProgress(boolean on) {
    if (on) {
      submitButton.startProgress();
    } else {
      submitButton.stopProgress();
    }
  }

  /**
   * Must be set before a success arrives, otherwise onVerifyCodeSuccess only stops the progress.
   */
  public void setVerifyListener(VerifySuccessListener listener) {
    this.verifyListener = listener;
  }

}

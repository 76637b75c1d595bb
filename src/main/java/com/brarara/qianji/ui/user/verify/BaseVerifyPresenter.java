/*
 * Drives the shared verification-code flow: getVerifyCode checks the account, starts a 30-second
 * countdown on the request button and hands a RequestListener to the subclass's requestVerifyCode,
 * which stores the returned VerifyCode. checkVerifyCode validates the typed account and code,
 * compares them with that stored VerifyCode and reports success or failure to the view after a
 * delay. All delayed work goes through one MessageHandler keyed by what: 1 ticks the countdown, 2
 * reports success, 3 reports failure. Subclasses supply the validation rules, the request itself
 * and the failure message.
 */
package com.brarara.qianji.ui.user.verify;

import android.os.Bundle;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;

import app.base.core.thread.WeakHandler;
import app.device.vendor.FunctionUtils;
import app.device.vendor.NetworkUtils;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.mvp.BaseP;
import com.brarara.qianji.ui.user.VerifyCode;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVerifyPresenter extends BaseP<VerifyView> implements VerifyPresenter {

  /**
   * Single handler for every delayed message, created in the constructor so it exists before any
   * flow starts.
   */
  private MessageHandler handler;
  /**
   * -1 when no platform was passed; subclasses compare it with 6 and 2 to narrow which kinds of
   * account are accepted.
   */
  protected int inputAccountPlatform;
  private String extraInputAccount;
  //当前的验证码
  private VerifyCode verifyCode;

  //当前正在请求验证码
  private boolean requesting = false;
  //用于获取验证码按钮的倒计时
  private int countDown = 30;
  protected int verifyType = 1; //验证类型，默认是注册

  protected abstract boolean validateAccount(String account);

  protected abstract boolean validateCode(String code);

  protected abstract void requestVerifyCode(String account, RequestListener listener);

  protected abstract void notifyVerifyFailed();

  public BaseVerifyPresenter() {
    this.handler=new MessageHandler(this);
  }

  @Override
  public String getExtraInputAccount() {
    return extraInputAccount;
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    super.onDestroy(owner);
    // Removing messages 1, 2 and 3 stops pending countdown ticks and delayed success or failure
    // callbacks from reaching the view after destruction.
    handler.removeMessages(1);
    handler.removeMessages(3);
    handler.removeMessages(2);
  }

  @Override
  public boolean hasGetCode() {
    return verifyCode != null;
  }

  @Override
  public String getInputAccount() {
    return view.getInputAccount();
  }

  @Override
  public void parseArgument(Bundle args) {
    if (args != null) {
      extraInputAccount = args.getString("extra_input_account");
      inputAccountPlatform = args.getInt("extra_input_account_platform", -1);
      // Bundle.getInt returns 0 for a missing key, so a non-null bundle without extra_verify_type
      // sets verifyType to 0 and the registration analytics are skipped; it stays 1 only when args
      // is null.
      verifyType = args.getInt("extra_verify_type");
    }
  }

  @Override
  public void checkVerifyCode() {
    String account = view.getInputAccount();
    String code = view.getInputVerifyCode();

    // Checks run in this order and stop at the first failure; each validator reports its own
    // message to the view.
    if (!validateAccount(account)) {
      return;
    }
    if (!validateCode(code)) {
      return;
    }

    if (!validateVerifyCode(account, code)) {
      return;
    }

    FunctionUtils.hideKeyboard(view.getContext());

    //延迟至少一秒后再通知校验成功

    int random = new Random().nextInt(1000);

    Message message = handler.obtainMessage();
    message.what = 2;

    Bundle bundle = new Bundle();
    bundle.putString("account", account);
    bundle.putString("code", code);
    message.setData(bundle);

    handler.sendMessageDelayed(message, Math.max(1000, random));

    view.startProgress(true);
  }

  @Override
  public boolean getVerifyCode() {
    if (requesting) {
      ToastUtils.getInstance().show(R.string.on_reqiuesting);
      return false;
    }

    final String account = getInputAccount();

    if (!validateAccount(account)) {
      return false;
    }

    requesting = true;

    RequestListener<ValueResponse<VerifyCode>> taskListener = new RequestListener<ValueResponse<VerifyCode>>() {
      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        resetState();
        if (verifyType == 1) {
          // 6 marks a phone account and 2 anything else, the same values used for
          // inputAccountPlatform.
          FlurryAnalytics.NormalRegEvents.logNormalRegVerifyGetFailed(FunctionUtils.isPhone(account) ? 6 : 2);
        }
      }

      @Override
      public boolean onToastMsg(String msg) {
        try {
          JSONObject jsonObject = new JSONObject(msg);
          int status = jsonObject.getInt("code");
          // Only status 70001 is handed to onHasRegistered, returning true instead of the default
          // handling; other statuses, or text that is not JSON, fall through to the superclass.
          if (status == 70001) {
            view.onHasRegistered(jsonObject.optString("msg"));
            return true;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return super.onToastMsg(msg);
      }

      @Override
      public void onFinish(ValueResponse<VerifyCode> response) {
        super.onFinish(response);

        // Keeps the code together with the account it was requested for; validateVerifyCode later
        // checks the typed account and code against it.
        verifyCode = response.getData();
        verifyCode.setSource(account);

        resetState();

        if (verifyType == 1) {
          FlurryAnalytics.NormalRegEvents.logNormalRegVerifyGetOK(FunctionUtils.isPhone(account) ? 6 : 2);
        }
      }
    };

    view.startProgress(true);
    // Cancels any pending tick and sets countDown back to 30 before tickCountDown shows the first
    // value.
    resetState();
    tickCountDown();

    requestVerifyCode(account, taskListener);

    return true;
  }

  /**
   * Puts the request button back to its idle label and enabled state, stops the submit progress
   * and cancels the next tick; used when a request ends either way, when the countdown reaches
   * zero, and before a new countdown.
   */
  private void resetState() {
    requesting = false;
    countDown = 30;
    handler.removeMessages(1);
    view.refreshCountDown(FunctionUtils.getString(R.string.get_verify_code), true);
    view.startProgress(false);
  }

  private boolean validateVerifyCode(String account, String code) {
    if (!NetworkUtils.isNetworkAvailable()) {
      ToastUtils.getInstance().showError(R.string.network_unavailble);
      return false;
    }

    if (VerifyCode.validate(verifyCode, account, code)) {
      return true;
    }

    // On a mismatch the progress shows and message 3 fires after 1000 ms, so notifyVerifyFailed
    // reaches the view with the same delay a success would have.
    view.startProgress(true);

    int random = new Random().nextInt(1000);
    handler.sendEmptyMessageDelayed(3, Math.max(1000, random));

    return false;
  }

  /**
   * 倒计时
   */
  void tickCountDown() {
    // Each tick shows the current value, schedules the next one a second later and then
    // decrements: from 30 the button shows 30 down to 1, and the tick one second after showing 1
    // finds 0 and resets, about 30 seconds in all.
    if (countDown <= 0) {
      resetState();
      return;
    }

    String msg = FunctionUtils.getAppContext().getString(R.string.count_down, countDown);
    view.refreshCountDown(msg, false);

    handler.sendEmptyMessageDelayed(1, 1000);
    countDown--;
  }

  private void notifyVerifySuccess(String account, String code) {
    view.onVerifyCodeSuccess(account, code);
  }

  private static class MessageHandler extends WeakHandler<BaseVerifyPresenter> {

    MessageHandler(BaseVerifyPresenter ref) {
      super(ref);
    }

    @Override
    public void onMessage(Message msg) {
      // what values 1, 2 and 3 match the messages posted by tickCountDown, checkVerifyCode and
      // validateVerifyCode.
      switch (msg.what) {
        case 1:
          getRef().tickCountDown();
          break;
        case 2:
          Bundle bundle = msg.getData();
          getRef().notifyVerifySuccess(bundle.getString("account"), bundle.getString("code"));
          break;
        case 3:
          getRef().notifyVerifyFailed();
          break;
      }
    }
  }
}

/*
 * Cancels an account that signs in through a third-party platform by authorizing again with that
 * platform and sending the result to the server. The button handler reads the logged-in user's
 * platform code: 5 starts QQ login, 7 starts WeChat authorization, and 3 starts Weibo
 * authorization. Each path ends in cancelByAuth, called from the QQ listener, the Weibo callback,
 * or a broadcast carrying the WeChat result. That request logs out and closes the activity on
 * success. QQ and Weibo finish only if the host activity forwards onActivityResult here.
 */
package com.brarara.qianji.ui.user.cancelaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.context.AppContextHolder;
import app.base.receiver.BaseActionReceiver;
import app.base.core.thread.ThreadUtils;
import com.brarara.qianji.ui.fragment.BaseFragment;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import app.volley.VolleyManager;
import app.ui.dialog.DialogHelper;

import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.helper.HeaderImageUtils;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.analytics.WeChatHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONObject;

public final class CancelAccountThirdFrag extends BaseFragment {
  private HashMap _$_findViewCache;
  private final String TAG = "CancelAccountByThirdFrag";
  /**
   * A single listener instance is given both to tencent.login and to Tencent.onActivityResultData,
   * so a result routed back through onActivityResult reaches the same handler.
   */
  private final QQAuthListener qqListener = new QQAuthListener();
  /**
   * Set by startWeiboAuth; until then onActivityResult skips the Weibo callback.
   */
  private IWBAPI wbApi;

  private final class QQAuthListener implements IUiListener {

    public QQAuthListener() {}

    @Override
    public void onCancel() {
      Logger.info(CancelAccountThirdFrag.this.TAG, "kai----QQUIListener onCancel");
    }

    @Override
    public void onComplete(Object result) {
      Logger.info(CancelAccountThirdFrag.this.TAG, "kai----QQUIListener onComplete");
      if (!(result instanceof JSONObject)) {
        Logger.error(CancelAccountThirdFrag.this.TAG, "qq login errror");
        return;
      }
      Logger.info(CancelAccountThirdFrag.this.TAG, "登录结果 ");
      if (!((JSONObject) result).has("openid")) {
        Logger.info(CancelAccountThirdFrag.this.TAG, "kai----非QQ平台登录，忽略");
        return;
      }
      try {
        String openId = ((JSONObject) result).getString("openid");
        String accessToken = ((JSONObject) result).getString("access_token");
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
          throw new Exception("openid或者 access_token为空");
        }
        CancelAccountThirdFrag.this.cancelByAuth(5, openId, accessToken);
      } catch (Exception e2) {
        e2.printStackTrace();
        onError(new com.tencent.tauth.UiError(0, e2.getMessage(), ""));
      }
    }

    @Override
    public void onError(com.tencent.tauth.UiError uiError) {
      Logger.info(CancelAccountThirdFrag.this.TAG,
          "kai----QQUIListener onError " + uiError.errorCode + ":" + uiError.errorMessage + "\n"
              + uiError.errorDetail);
    }
  }

  /**
   * Shows a progress dialog, then runs the cancelThirdAccount request tagged with this fragment's
   * hashCode. It needs an attached context, otherwise it throws NullPointerException. Callers pass
   * the platform code with its credentials: 5 for QQ, 3 for Weibo with uid and token, and 7 for
   * WeChat with an empty openId and the broadcast data as the token.
   */
  private final void cancelByAuth(int platform, String openId, String accessToken) {
    DialogHelper instance = DialogHelper.INSTANCE;
    Context context = getContext();
    if (context != null) {
      showActivityDialog(instance.buildSimpleProgressDialog(context));
      RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {

        @Override
        public void onError(int errorCode, String errorMsg) {
          // On error the progress dialog is dismissed so the user can retry.
          super.onError(errorCode, errorMsg);
          CancelAccountThirdFrag.this.clearActivityDialog();
        }

        @Override
        public void onFinish(SingleResponse singleResponse) {
          super.onFinish(singleResponse);
          // A null response throws, and an unsuccessful one returns with no further action here.
          // On success the local session is cleared through logout, and the hosting activity is
          // finished, which ends the whole flow.
          if (singleResponse != null) {
            if (singleResponse.isSuccess()) {
              AccountManager instance = AccountManager.getInstance();
              instance.logout();
              Activity activity = CancelAccountThirdFrag.this.getActivity();
              if (activity != null) {
                activity.finish();
                return;
              }
              return;
            }
            return;
          }
          throw new NullPointerException();
        }
      };
      VolleyManager.runRequest(
          new AccountApi().cancelThirdAccount(platform, openId, accessToken, listener), hashCode());
    } else {
      throw new NullPointerException();
    }
  }

  /**
   * Shown instead of authorization when the platform app is not installed and
   * FunctionUtils.canShowDialog allows a dialog. The message is formatted with User.getPlatform of
   * the logged-in user. The null listener means the dialog only informs and starts nothing.
   */
  public final void cancelTasks() {
    AccountManager instance = AccountManager.getInstance();
    DialogHelper instance2 = DialogHelper.INSTANCE;
    Context context = getContext();
    String string = getString(R.string.str_tip);
    String string2 = getString(R.string.tips_have_todo_task_by_auth_for_google,
        User.getPlatform(instance.getLoginUser()));
    showActivityDialog(instance2.buildSimpleConfirmDialog(context, string, string2, null));
  }

  public final void startQQAuth() {
    // If createInstance returns null, a toast is shown and login is not started.
    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
    if (tencent == null) {
      ToastUtils.getInstance().showMessage("使用QQ登录失败，请稍后重试");
    } else {
      tencent.login(getActivity(), "all", this.qqListener);
    }
  }

  /**
   * The authorization result is not returned to this method; for WeChat, cancelByAuth is reached
   * only through the "cancel_account_wechat_auth_success" broadcast registered in initViews. The
   * request's state comes from WeChatHelper.getCancelAccountAuthState.
   */
  public final void startWeChatAuth() {
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = WeChatHelper.INSTANCE.getCancelAccountAuthState();
    WeChatHelper.INSTANCE.getWXInstance().sendReq(req);
  }

  public final void startWeiboAuth() {
    // Each call creates and registers a new IWBAPI and stores it in wbApi, so that
    // onActivityResult can pass results to authorizeCallback.
    AuthInfo authInfo = new AuthInfo(getContext(), RemoteConfig.getWeiboAppID(),
        RemoteConfig.getWeiboRedirectURL(), "");
    this.wbApi = WBAPIFactory.createWBAPI(getContext());
    IWBAPI iwbapi = this.wbApi;
    if (iwbapi != null) {
      iwbapi.registerApp(getContext(), authInfo);
      IWBAPI iwbapi2 = this.wbApi;
      if (iwbapi2 != null) {
        iwbapi2.authorize(getActivity(), new WbAuthListener() {

          @Override
          public void onCancel() {
            ToastUtils.getInstance().show(R.string.app_login_cancled);
          }

          @Override
          public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            // Only a valid session goes on to cancellation, passing uid as openId; an invalid one
            // shows a retry toast.
            if (oauth2AccessToken.isSessionValid()) {
              CancelAccountThirdFrag.this.cancelByAuth(3, oauth2AccessToken.getUid(),
                  oauth2AccessToken.getAccessToken());
            } else {
              ToastUtils.getInstance().show(R.string.str_login_send_code_failed_try_again);
            }
          }

          @Override
          public void onError(UiError uiError) {
            ToastUtils instance = ToastUtils.getInstance();
            CancelAccountThirdFrag cancelAccountThirdFrag =
                CancelAccountThirdFrag.this;
            // The numeric error code is converted to a string and inserted into the failure
            // message.
            instance.show(cancelAccountThirdFrag.getString(
                R.string.weibo_login_failed_param, "" + uiError.errorCode));
          }
        });
      } else {
        throw new NullPointerException();
      }
    } else {
      throw new NullPointerException();
    }
  }

  public View _$_findCachedViewById(int i) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(i);
      this._$_findViewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  public void _$_clearFindViewByIdCache() {
    HashMap hashMap = this._$_findViewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      if (this.wbApi != null) {
        IWBAPI iwbapi = this.wbApi;
        if (iwbapi != null) {
          iwbapi.authorizeCallback(getActivity(), requestCode, resultCode, data);
        } else {
          throw new NullPointerException();
        }
      }
    } catch (Exception e2) {
      ToastUtils.getInstance().showMessage("微博登录失败，请稍后重试");
      e2.printStackTrace();
    }
    Tencent.onActivityResultData(requestCode, resultCode, data, this.qqListener);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    _$_clearFindViewByIdCache();
  }

  @Override
  public void initViews() {
    AccountManager instance = AccountManager.getInstance();
    // The same platform name fills both placeholders of the tips text.
    String platform = User.getPlatform(instance.getLoginUser());
    View fview = fview(R.id.cancel_account_by_auth_tips);
    ((TextView) fview).setText(getString(R.string.cancel_account_by_auth_tips, platform,
        platform));
    findViewWithListener(R.id.btn_auth, new View.OnClickListener() {

      @Override
      public final void onClick(View view) {
        AccountManager instance = AccountManager.getInstance();
        User loginUser = instance.getLoginUser();
        if (loginUser != null) {
          // A null user throws; platform codes other than 5, 7 and 3 make the click do nothing.
          if (loginUser.getPlatform() == 5) {
            // The install check runs off the main thread; the result is handled on the view.
            ThreadUtils.runInBackground(new Runnable() {

              @Override
              public final void run() {
                final boolean qQInstall =
                    HeaderImageUtils.isQQInstall(AppContextHolder.getApplication());
                view.post(new Runnable() {

                  @Override
                  public final void run() {
                    // Authorization is still attempted when the app is missing but
                    // FunctionUtils.canShowDialog returns false, so the tip dialog is shown only
                    // when both conditions hold.
                    if (!qQInstall && FunctionUtils.canShowDialog()) {
                      CancelAccountThirdFrag.this.cancelTasks();
                    } else {
                      CancelAccountThirdFrag.this.startQQAuth();
                    }
                  }
                });
              }
            });
          } else if (loginUser.getPlatform() == 7) {
            ThreadUtils.runInBackground(new Runnable() {

              @Override
              public final void run() {
                final boolean isWXAppInstalled =
                    WeChatHelper.INSTANCE.getWXInstance().isWXAppInstalled();
                view.post(new Runnable() {

                  @Override
                  public final void run() {
                    // The WeChat branch follows the same rule as QQ: the tip dialog appears only
                    // if WeChat is not installed and a dialog can be shown.
                    if (!isWXAppInstalled && FunctionUtils.canShowDialog()) {
                      CancelAccountThirdFrag.this.cancelTasks();
                    } else {
                      CancelAccountThirdFrag.this.startWeChatAuth();
                    }
                  }
                });
              }
            });
          } else if (loginUser.getPlatform() == 3) {
            CancelAccountThirdFrag.this.startWeiboAuth();
          }
        } else {
          throw new NullPointerException();
        }
      }
    });
    // Registers a receiver for the WeChat success action; its "data" extra is used as the access
    // token with platform 7 and an empty openId.
    addTask(new BaseActionReceiver() {

      @Override
      public void handleAction(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "cancel_account_wechat_auth_success")) {
          String stringExtra = intent.getStringExtra("data");
          CancelAccountThirdFrag cancelAccountThirdFrag =
              CancelAccountThirdFrag.this;
          cancelAccountThirdFrag.cancelByAuth(7, "", stringExtra);
        }
      }
    }, "cancel_account_wechat_auth_success");
  }

  @Override
  public int getLayout() {
    return R.layout.frag_cancel_account_by_auth;
  }
}

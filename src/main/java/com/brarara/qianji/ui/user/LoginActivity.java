/*
 * Handles logging in with an account and password and through the WeChat, QQ and Weibo SDKs. Each
 * route ends in a LoginResult that onLoginResult stores, after which records made while logged out
 * are synced. WeakSyncListener then calls onLoginComplete, which broadcasts the change and closes
 * the screen. WeChat's code arrives in a broadcast, QQ's and Weibo's results through
 * onActivityResult, and every step is logged to analytics under the platform number.
 */
package com.brarara.qianji.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.base.receiver.BaseActionReceiver;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.log.Logger;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.account.api.LoginResult;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.analytics.WeChatHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.bill.BookCache;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.sync.SyncListener;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.privacy.LoginTips;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Log in with a phone number or email and a password, or through WeChat, QQ or Weibo; links to
 * registration and password recovery. Extras: "extra_login_id" fills the account field,
 * "lunchedFrom" = "launcherWidget" opens the main screen after login.
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private EditText accountEdit;
    private EditText passwordEdit;
    private ProgressButton loginButton;

    private String extraLoginId;
    private String lunchedFrom;
    private IWBAPI wbApi;

    /**
     * Kept as a field because the same listener goes to tencent.login and to onActivityResultData,
     * which is how the QQ result arrives.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (!(o instanceof JSONObject)) {
                onThirdAuthFailed(User.LOGIN_PLATFORM_QQ, null);
                return;
            }
            JSONObject result = (JSONObject) o;
            String openid = result.optString("openid");
            String accessToken = result.optString("access_token");
            // If either value is missing the login is not attempted, and the failure toast falls
            // back to the generic message with the platform number.
            if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(accessToken)) {
                onThirdAuthFailed(User.LOGIN_PLATFORM_QQ, null);
                return;
            }
            FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenOk(User.LOGIN_PLATFORM_QQ);
            loginByThird(User.LOGIN_PLATFORM_QQ, openid, accessToken);
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            // The SDK's error message is shown as it is; only an empty one is replaced by the
            // generic text.
            onThirdAuthFailed(User.LOGIN_PLATFORM_QQ, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onThirdAuthCanceled(User.LOGIN_PLATFORM_QQ);
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public boolean parseInitData() {
        // Always returns true; with no intent both fields stay null, so no account is filled in
        // and no main screen is opened afterwards.
        Intent intent = getIntent();
        if (intent != null) {
            extraLoginId = intent.getStringExtra("extra_login_id");
            lunchedFrom = intent.getStringExtra("lunchedFrom");
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_login);

        accountEdit = fview(R.id.login_account_input);
        passwordEdit = fview(R.id.login_password_input);
        loginButton = fview(R.id.login_button, this);
        fview(R.id.login_register, this);
        fview(R.id.login_find_password, this);
        fview(R.id.login_wechat, this).setVisibility(RemoteConfig.enableWeChatLogin() ? View.VISIBLE : View.GONE);
        fview(R.id.login_qq, this).setVisibility(RemoteConfig.enableQQLogin() ? View.VISIBLE : View.GONE);
        fview(R.id.login_weibo, this).setVisibility(RemoteConfig.enableWeiboLogin() ? View.VISIBLE : View.GONE);

        // The account is filled in only if it passes the same check that loginByAccount uses, and
        // focus then goes straight to the password.
        if (FunctionUtils.isValidLoginId(extraLoginId)) {
            accountEdit.setText(extraLoginId);
            passwordEdit.requestFocus();
        }

        // The policy dialog is shown until it is agreed to once; declining closes this screen.
        if (LoginTips.showPrivacyAlertDialogBeforeLogin() && !PrefUtils.getBoolean("show_privacy_policy_alert", false)) {
            showDialog(new LoginTips().buildPrivacyDialog(this));
        }

        // WeChat's callback screen hands the login code over in this broadcast.
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                // An empty code is ignored, leaving no dialog or toast behind.
                String code = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(code)) {
                    FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenOk(User.LOGIN_PLATFORM_WECHAT);
                    loginByWeChat(code);
                }
            }
        }, BroadcastSender.ACTION_WECHAT_LOGIN_SUCCESS);

        FlurryAnalytics.gotoLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                loginByAccount();
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_find_password: {
                Intent intent = new Intent(this, FindPasswordActivity.class);
                // Hands the trimmed account text to the recovery screen so it can be filled in
                // there.
                intent.putExtra("extra_input_account", accountEdit.getText().toString().trim());
                startActivity(intent);
                break;
            }
            case R.id.login_wechat:
                startAuthByWeChat();
                break;
            case R.id.login_qq:
                startAuthByQQ();
                break;
            case R.id.login_weibo:
                startAuthByWeiBo();
                break;
        }
    }

    private void loginByAccount() {
        // Stops a second request while one is still running; stopProgress on either callback makes
        // the button usable again.
        if (loginButton.isProcessing()) {
            return;
        }
        String account = accountEdit.getText().toString().trim();
        // Leading and trailing spaces are removed from the password as well as from the account
        // before it is sent.
        String pwd = passwordEdit.getText().toString().trim();
        if (!FunctionUtils.isValidLoginId(account)) {
            ToastUtils.getInstance().showShort(R.string.error_wrong_login_id);
            accountEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.getInstance().showShort(R.string.input_password_hint);
            passwordEdit.requestFocus();
            return;
        }
        FunctionUtils.hideKeyboard(this);

        int platform = FunctionUtils.isEmail(account) ? User.LOGIN_PLATFORM_EMAIL : User.LOGIN_PLATFORM_PHONE;
        FlurryAnalytics.NormalLoginEvents.logNormalLoginStart(platform);
        loginButton.startProgress();
        runRequest(new AccountApi().login(account, pwd, new RequestListener<LoginResult>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                loginButton.stopProgress();
                FlurryAnalytics.NormalLoginEvents.logNormalLoginFailed(platform);
            }

            @Override
            public void onFinish(LoginResult result) {
                super.onFinish(result);
                // Progress stops before onLoginResult, which can then show its own sync dialog.
                loginButton.stopProgress();
                // A reply that arrives can still fail here, for example when it has no user, and
                // is then logged as a failure.
                if (onLoginResult(result)) {
                    FlurryAnalytics.NormalLoginEvents.logNormalLoginOk(platform);
                } else {
                    FlurryAnalytics.NormalLoginEvents.logNormalLoginFailed(platform);
                }
            }
        }));
    }

    private void loginByThird(int platform, String thirdId, String accessToken) {
        // The dialog stays up until the listener from createThirdLoginListener clears it on error
        // or on finish.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.login_loading, false));
        runRequest(new AccountApi().loginByThirdAccount(platform, thirdId, accessToken, createThirdLoginListener(platform)));
    }

    private void loginByWeChat(String code) {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.login_loading, false));
        runRequest(new AccountApi().loginWeiXinAccount(code, createThirdLoginListener(User.LOGIN_PLATFORM_WECHAT)));
    }

    /**
     * Shared by QQ, Weibo and WeChat, so the platform is only used to tag the analytics events.
     */
    private RequestListener<LoginResult> createThirdLoginListener(int platform) {
        return new RequestListener<LoginResult>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                clearDialog();
                FlurryAnalytics.ThirdAccountEvents.logThirdRegisterFailed(platform);
            }

            @Override
            public void onFinish(LoginResult result) {
                super.onFinish(result);
                // The dialog is cleared before onLoginResult because that method opens the sync
                // dialog, which clearing afterwards would close.
                clearDialog();
                if (!onLoginResult(result)) {
                    FlurryAnalytics.ThirdAccountEvents.logThirdRegisterFailed(platform);
                } else if (result.isNewUser()) {
                    FlurryAnalytics.ThirdAccountEvents.logThirdRegisterOk(platform);
                } else {
                    FlurryAnalytics.ThirdAccountEvents.logThirdLoginOk(platform);
                }
            }
        };
    }

    /**
     * Keeps the account, token and books of a successful login, then uploads what was recorded
     * before logging in. Returns false when the account could not be kept.
     */
    private boolean onLoginResult(LoginResult result) {
        // A missing user and a refused onLogin both show the same failure toast, and nothing else
        // is stored.
        User user = result.getUser();
        if (user == null || !AccountManager.getInstance().onLogin(user, result.getToken())) {
            ToastUtils.getInstance().showShort(R.string.operation_failed);
            return false;
        }
        // Books are saved only when the result has at least one, under the id of the user who just
        // logged in.
        if (CollectionUtils.notEmpty(result.getBookList())) {
            new BookCache().saveAll(user.getId(), result.getBookList(), -1);
        }
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.doing_sync, false));
        // Local records made while logged out belong to the empty user id.
        SyncManager.getInstance().syncAll(AccountManager.EMPTY_USER_ID, new WeakSyncListener(this));
        return true;
    }

    private void onLoginComplete() {
        // Closes the sync dialog that onLoginResult opened.
        clearDialog();
        BroadcastSender.sendAccountLoginChanged(true);
        // Only a start from the launcher widget opens the main screen, because the screen under it
        // may not be the app's.
        if (TextUtils.equals("launcherWidget", lunchedFrom)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void onThirdAuthFailed(int platform, String msg) {
        clearDialog();
        Logger.d(TAG, "third auth failed " + platform + " " + msg);
        FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenFailed(platform);
        // When there is no message, the generic string is filled with the platform number, for
        // example "" + 2 gives "2".
        ToastUtils.getInstance().showShort(TextUtils.isEmpty(msg) ? getString(R.string.user_oauth_error, "" + platform) : msg);
    }

    private void onThirdAuthCanceled(int platform) {
        clearDialog();
        FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenCancel(platform);
        ToastUtils.getInstance().showShort(R.string.app_login_cancled);
    }

    /**
     * WeChat answers through its own callback screen, which sends the login code back in a
     * broadcast; here only the request is sent.
     */
    private void startAuthByWeChat() {
        FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenStart(User.LOGIN_PLATFORM_WECHAT);
        IWXAPI api = WeChatHelper.INSTANCE.getWXInstance();
        // Without the WeChat app nothing is sent, and the user gets a failure toast instead.
        if (!api.isWXAppInstalled()) {
            onThirdAuthFailed(User.LOGIN_PLATFORM_WECHAT, getString(R.string.wechat_not_installed));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WeChatHelper.INSTANCE.getLoginAuthState();
        api.sendReq(req);
    }

    private void startAuthByQQ() {
        FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenStart(User.LOGIN_PLATFORM_QQ);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // A null instance ends the attempt as a failure with the generic message.
        if (tencent == null) {
            onThirdAuthFailed(User.LOGIN_PLATFORM_QQ, null);
            return;
        }
        tencent.login(this, "get_simple_info", qqListener);
    }

    private void startAuthByWeiBo() {
        FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenStart(User.LOGIN_PLATFORM_WEIBO);
        // Without an app id the SDK is never called and the user sees the parameter error.
        if (TextUtils.isEmpty(RemoteConfig.getWeiboAppID())) {
            onThirdAuthFailed(User.LOGIN_PLATFORM_WEIBO, getString(R.string.weibo_login_failed_param));
            return;
        }
        AuthInfo authInfo = new AuthInfo(this, RemoteConfig.getWeiboAppID(), RemoteConfig.getWeiboRedirectURL(), "");
        // Stored in a field so that onActivityResult can pass the result back to the same API
        // object.
        wbApi = WBAPIFactory.createWBAPI(this);
        wbApi.registerApp(this, authInfo);
        wbApi.authorize(this, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                FlurryAnalytics.ThirdAccountEvents.logThirdAccountTokenOk(User.LOGIN_PLATFORM_WEIBO);
                loginByThird(User.LOGIN_PLATFORM_WEIBO, token.getUid(), token.getAccessToken());
            }

            @Override
            public void onError(UiError uiError) {
                onThirdAuthFailed(User.LOGIN_PLATFORM_WEIBO, null);
            }

            @Override
            public void onCancel() {
                onThirdAuthCanceled(User.LOGIN_PLATFORM_WEIBO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // wbApi stays null until a Weibo login has been started, while QQ gets every result, each
        // SDK handling its own.
        if (wbApi != null) {
            wbApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Holds the activity weakly so that an unfinished sync does not keep a closed screen alive.
     */
    private static class WeakSyncListener implements SyncListener {

        private final WeakReference<LoginActivity> activityRef;

        WeakSyncListener(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSyncError(String message) {
            // The login itself succeeded; unsynced records stay and go with a later sync.
            onSyncFinished();
        }

        @Override
        public void onSyncFinished() {
            LoginActivity activity = activityRef.get();
            // If the screen is gone, nothing runs, and no login broadcast is sent from here
            // either; runOnUiThread makes sure onLoginComplete touches dialogs on the UI thread.
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(activity::onLoginComplete);
            }
        }
    }
}

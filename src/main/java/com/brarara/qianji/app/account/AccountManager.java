/*
 * Process-wide singleton that holds the logged-in User and token in an AccountSession, stored as
 * Gson JSON. Login and VIP state are derived from the current user on each call. Login, logout and
 * profile updates go through the session and then notify others: registered LoginChangeListeners
 * on login and logout, plus broadcasts on logout and profile changes. Logout also clears
 * permissions before ending the session.
 */
package com.brarara.qianji.app.account;

import android.content.Context;
import android.content.Intent;

import app.base.account.AccountSession;
import app.base.lib.account.BaseAccountKeeper;
import app.log.Logger;
import app.ui.dialog.CollectionUtils;

import com.google.gson.Gson;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.loginpop.LoginPopHelper;
import com.brarara.qianji.ui.permit.PermitManager;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理账户登录登出
 */
public class AccountManager {

    public static final String EMPTY_USER_ID = "";
    private static AccountManager instance;
    private static final String TAG = "b";

    private final AccountSession<User> accountKeeper;
    /**
     * Created on the first addCallbacks and null until then; listeners are never removed, and one
     * added twice is notified twice.
     */
    private List<LoginChangeListener> loginListeners;

    private void notifyLoginChange(boolean isLogin) {
        if (CollectionUtils.isEmpty(loginListeners)) {
            return;
        }
        // Listeners run synchronously in registration order on the caller's thread.
        for (LoginChangeListener item : loginListeners) {
            item.onLoginChange(isLogin);
        }
    }

    private AccountManager() {
        long start = System.currentTimeMillis();
        // The keeper saves the User as JSON text and parses it back with a new Gson each time.
        accountKeeper = new BaseAccountKeeper<User>() {
            @Override
            public String convertAccountToKeepInfo(User account) {
                return new Gson().toJson(account);
            }

            @Override
            public User parseAccountFromKeepInfo(String keepInfo) {
                return new Gson().fromJson(keepInfo, User.class);
            }
        };
        Logger.log(TAG, "tang-----初始化登录账户耗时  " + (System.currentTimeMillis() - start));
    }

    /**
     * Returns the login state and, when logged out, also shows the login prompt using the given
     * context.
     */
    public static boolean checkLogin(Context context) {
        boolean logined = getInstance().isLogin();
        if (!logined) {
            LoginPopHelper.showLoginPop(context);
        }
        return logined;
    }

    public static AccountManager getInstance() {
        // The second null check inside the class lock stops two threads that both saw null from
        // each building an instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void addCallbacks(LoginChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (loginListeners == null) {
            loginListeners = new ArrayList<>();
        }
        loginListeners.add(listener);
    }

    /**
     * Non-VIP users, including logged-out ones, are sent to VipInfoActivity and false is returned.
     */
    public boolean checkVIP(Context context) {
        if (isVip()) {
            return true;
        }
        context.startActivity(new Intent(context, VipInfoActivity.class));
        return false;
    }

    public User getLoginUser() {
        return accountKeeper.getCurrentUser();
    }

    public String getLoginUserID() {
        User user = getLoginUser();
        // Logged out gives "", the same value as EMPTY_USER_ID.
        return user != null ? user.getId() : "";
    }

    public String getUserToken() {
        return accountKeeper.getUserToken();
    }

    public boolean isLogin() {
        return (accountKeeper.getCurrentUser() != null);
    }

    public boolean isSuperVIP() {
        // isVip() is checked first, so getLoginUser() is non-null here.
        return isVip() && getLoginUser().getVipType() == 100;
    }

    public boolean isVip() {
        User user = getLoginUser();
        return user != null && user.isVip();
    }

    public boolean isVipExpired() {
        User user = getLoginUser();
        // Example: a logged-in non-VIP user with vipEndInSec 500 is expired; with 0 the user
        // counts as never-VIP in isVipNever instead.
        return user != null && !user.isVip() && (user.getVipEndInSec() > 0);
    }

    public boolean isVipNever() {
        User user = getLoginUser();
        // A logged-out state counts as never-VIP, unlike isVipExpired, which needs a user.
        return user == null || (!user.isVip() && (user.getVipEndInSec() <= 0));
    }

    public boolean isYearVIP() {
        return isVip() && getLoginUser().getVipType() == 4;
    }

    /**
     * Permissions are cleared before the session ends, then the broadcast and listeners are sent
     * false; true is returned whatever clearResult is.
     */
    public boolean logout() {
        //清除权限
        PermitManager.getInstance().clear();
        boolean clearResult = accountKeeper.onLogout();
        Logger.log(TAG, "退出登录 isLogin " + isLogin() + "  clearResult " + clearResult);
        BroadcastSender.sendAccountLoginChanged(false);
        notifyLoginChange(false);
        return true;
    }

    public boolean onLogin(User user, String token) {
        boolean success = accountKeeper.onLogin(user, token);
        // Listeners get true whatever the keeper returned; the keeper's result is passed back to
        // the caller.
        notifyLoginChange(true);
        return success;
    }

    public boolean updateToken(String token) {
        return accountKeeper.updateToken(token);
    }

    public boolean updateUserInfo(User user) {
        boolean success = accountKeeper.onUpdate(user);
        // The info-changed broadcast is sent even if the update fails.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.account.infochanged");
        return success;
    }
}

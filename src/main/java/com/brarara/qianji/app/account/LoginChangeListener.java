/*
 * Callback AccountManager fires with true on login, false on logout.
 */
package com.brarara.qianji.app.account;

/**
 * 登录状态改变的回调
 */
public interface LoginChangeListener {
    void onLoginChange(boolean isLogin);
}

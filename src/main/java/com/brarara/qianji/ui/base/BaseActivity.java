/*
 * Screen base that, by default, closes itself right after creation when no account is logged in,
 * showing getLoginTip() as a toast. Subclasses override needLogin to admit guests, or getLoginTip
 * to change the message.
 */
package com.brarara.qianji.ui.base;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;

import app.device.vendor.ToastUtils;

public abstract class BaseActivity  extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         if (needLogin() && !AccountManager.getInstance().isLogin()) {
             ToastUtils.getInstance().show(getLoginTip());
             // finish() does not stop this method, and a subclass's onCreate still continues after
             // super.onCreate returns.
             finish();
         }
    }

    @Override
    protected boolean needLogin() {
        return true;
    }

    protected String getLoginTip() {
        return getString(R.string.err_plz_login);
    }

}

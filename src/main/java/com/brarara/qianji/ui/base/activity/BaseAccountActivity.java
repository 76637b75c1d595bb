/*
 * Shows a login tip and closes any subclass screen when no account is logged in. If the screen was
 * opened from the launcher widget, it first starts the login screen and passes on the same
 * "lunchedFrom" value. Subclasses can change the tip by overriding getLoginTip.
 */
package com.brarara.qianji.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.user.LoginActivity;

import app.device.vendor.ToastUtils;

import com.brarara.qianji.app.account.AccountManager;

public abstract class BaseAccountActivity extends BaseAppActivity {
    protected String getLoginTip() {
        return getString(R.string.account_no_login_tips);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!AccountManager.getInstance().isLogin()) {
            ToastUtils.getInstance().showToast(getLoginTip());
            // The key is spelled "lunchedFrom" and must match what the sender puts in the intent.
            String stringExtra = getIntent().getStringExtra("lunchedFrom");
            if (TextUtils.equals("launcherWidget", stringExtra)) {
                Intent intent = new Intent(thisActivity(), LoginActivity.class);
                intent.putExtra("lunchedFrom", stringExtra);
                startActivity(intent);
            }
            // Runs on every not-logged-in path, whether or not the login screen was started.
            finish();
        }
    }
}

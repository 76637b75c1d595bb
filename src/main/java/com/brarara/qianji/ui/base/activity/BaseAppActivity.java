/*
 * Ties this activity's Volley requests to one tag and cancels them all in onDestroy. When
 * isThemeEnabled is true, it applies the theme before the content view is set and recreates the
 * activity on a "theme.switch" broadcast. Overriding isThemeEnabled to return false turns off both
 * theme steps.
 */
package com.brarara.qianji.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import app.base.receiver.BaseActionReceiver;
import com.brarara.qianji.ui.permit.BasePermitActivity;

import app.volley.VolleyManager;

import com.brarara.qianji.theme.ThemeHelper;

public abstract class BaseAppActivity extends BasePermitActivity {
    protected void cancelRequests() {
        VolleyManager.cancelRequest(getRequestTag());
    }

    /**
     * Every request this instance runs shares its hashCode as the tag, so cancelRequests can match
     * all of them at once.
     */
    protected final Object getRequestTag() {
        return hashCode();
    }

    protected void executeRequest(Request request) {
        // A null request is ignored without error.
        if (request == null) {
            return;
        }
        VolleyManager.runRequest(request, getRequestTag());
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        if (isThemeEnabled()) {
            ThemeHelper.INSTANCE.applyTheme(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isThemeEnabled()) {
            registerReceiver(new BaseActionReceiver() {
                @Override
                public void handleAction(Intent intent) {
                    if (TextUtils.equals("theme.switch", intent.getAction())) {
                        // Recreating runs beforeSetContentView again, which reapplies the newly
                        // chosen theme.
                        BaseAppActivity.this.recreate();
                    }
                }
            }, "theme.switch");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still in flight are cancelled once the screen is gone, so their callbacks don't
        // reach a destroyed activity.
        cancelRequests();
    }

    protected boolean isThemeEnabled() {
        return true;
    }
}

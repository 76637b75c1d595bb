/*
 * Screen base that ties network requests and theming to the activity lifecycle. Every request
 * helper funnels into addRequest, which tags the request with getRequestTag, and onDestroy hands
 * that same tag to the cancel call. When isThemeEnabled is true, the theme is applied before the
 * content view is set, and the screen recreates itself when it receives a theme.switch broadcast.
 */
package com.brarara.qianji.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;

import app.base.receiver.BaseActionReceiver;
import app.volley.VolleyManager;

import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.permit.PermitGuardActivity;

public abstract class BaseActivity2 extends PermitGuardActivity {

    protected void addRequest(Request request) {
        // A null request is ignored rather than queued.
        if (request == null) {
            return;
        }
        VolleyManager.runRequest(request, getRequestTag());
    }

    protected void runRequest(Request request) {
        addRequest(request);
    }

    protected void request(Request request) {
        addRequest(request);
    }

    protected void execute(Request request) {
        addRequest(request);
    }

    protected void registerRequest(Request request) {
        addRequest(request);
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        if (isThemeEnabled()) {
            ThemeHelper.INSTANCE.applyTheme(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isThemeEnabled()) {
            // recreate the activity when the theme is switched
            registerActionReceiver(new BaseActionReceiver() {
                @Override
                public void handleAction(Intent intent) {
                    if (TextUtils.equals("theme.switch", intent.getAction())) {
                        // recreate() rebuilds the activity, so beforeSetContentView applies the
                        // newly chosen theme.
                        BaseActivity2.this.recreate();
                    }
                }
            }, "theme.switch");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag that addRequest attached, so the cancel call can match every request
        // this screen queued.
        cancelRequests();
    }

    protected void cancelRequests() {
        VolleyManager.cancelRequest(getRequestTag());
    }

    /**
     * Final so that the tag used to queue requests and the tag used to cancel them stay the same:
     * the activity's hash code.
     */
    protected final Object getRequestTag() {
        return hashCode();
    }

    protected boolean isThemeEnabled(){
        return true;
    }

    /**
     * True for screens that close without a login (ui.base.BaseActivity).
     */
    protected boolean needLogin() {
        return false;
    }

    // The screens have no swipe-back gesture; these only let a screen say it wants none.
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

}

/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth:qqopensdk, served by no registry). A
 * sign-in service is not rebuilt: this answers that QQ is not installed. login() reports an error
 * to its listener and never a success; no QQ screen is ever started, so no activity result
 * belongs to it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.open.utils.Global;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (context != null) {
            Global.setContext(context.getApplicationContext());
        }
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", "appId " + appId + ", scope " + scope));
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    /** Returns false: no result is this SDK's, as it starts no activity. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

/*
 * Shared base for payers. Its Volley requests are tagged with the instance's hashCode, so onClose
 * cancels every pending request from this payer. It submits payment results to the server with a
 * UserRefreshCallback. Subclasses supply getPayID.
 */
package com.brarara.qianji.vippay;

import android.app.Activity;

import com.android.volley.Request;
import com.brarara.qianji.api.vip.VipApi;
import com.brarara.qianji.app.account.AccountManager;

import app.net.RequestListener;
import app.volley.VolleyManager;

import java.util.HashMap;

public abstract class BaseVipPayer implements VipPayer {
    public static final String ID_GOOGLE = "google";
    public static final String ID_WEIXIN = "weixin";
    public static final String ID_ALIPAY = "alipay";
    /**
     * Empty holder with no members.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }


    protected final void sendRequest(Request<Object> req) {
        // The hashCode tag groups this payer's requests for cancellation.
        VolleyManager.runRequest(req, hashCode());
    }

    @Override
    public void onClose(Activity context) {
        VolleyManager.cancelRequest(hashCode());
    }

    protected final void submitPayResult(String str, HashMap<String, String> hashMap, PayCallback payCallback) {
        RequestListener userRefreshCallback = new UserRefreshCallback(payCallback);
        // str is the order id; hashMap carries extra parameters and may be null.
        Request onPayResult = new VipApi().onPayResult(AccountManager.getInstance().getLoginUserID(), getPayID(), str, hashMap, userRefreshCallback);
        sendRequest(onPayResult);
    }

}

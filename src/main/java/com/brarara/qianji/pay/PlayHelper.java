/*
 * Uploads the signed-in user's Google Play subscription purchases to the server.
 * queryPurchaseRecord is the entry point: it builds and connects a billing client, and a
 * successful setup triggers queryPurchases. queryPurchases packs each purchase's token, original
 * JSON and signature into a JSON array and passes it to uploadPurchases, whose reply goes to
 * UserInfoCallback. Network requests are tagged with this object's hashCode, so the lifecycle's
 * onDestroy can cancel them and close the billing connection.
 */
package com.brarara.qianji.pay;

import com.brarara.qianji.app.account.AccountManager;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import api.PayApi;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brarara.arc.lifecycle.DefaultLifecycleObserver;

import java.util.List;

import app.volley.VolleyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ChannelUtils;
import app.log.Logger;

/**
 * PlayHelper:Play平台支付
 */
public final class PlayHelper extends DefaultLifecycleObserver {

    /**
     * Stays null until queryPurchaseRecord sets it, which is why queryPurchases and onDestroy
     * check it before use.
     */
    public com.android.billingclient.api.BillingClient billingClient;

    public final void queryPurchases() {
        // Calling this before queryPurchaseRecord has built a client does nothing.
        if (this.billingClient == null) {
            return;
        }
        com.android.billingclient.api.BillingClient client = this.billingClient;
        // Only the "subs" product type is queried, so one-time in-app products never reach the
        // upload.
        client.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("subs").build(), (billingResult, purchaseList) -> {
            Logger logger = Logger.INSTANCE;
            if (logger.isDebug()) {
                logger.d("PlayHelper", "========queryPurchases " + billingResult.getResponseCode());
            }
            // A response code of 0 is the Billing Library's OK; any other code is logged and the
            // result is dropped without an upload.
            if (billingResult.getResponseCode() != 0) {
                if (logger.isDebug()) {
                    logger.d("PlayHelper", "========queryPurchases 查询交易失败 " + billingResult.getResponseCode());
                }
                return;
            }
            // 处理购买记录
            JSONArray array = new JSONArray();
            // An exception from JSONObject.put or the upload is printed and ends the loop, so
            // later purchases in the list are not processed.
            try {
                for (Purchase purchase : purchaseList) {
                    Logger loopLogger = Logger.INSTANCE;
                    if (loopLogger.isDebug()) {
                        loopLogger.d("PlayHelper", "========购买记录\norderToken=" + purchase.getPurchaseToken()
                                + "\norderId=" + purchase.getOrderId()
                                + "\noriginJson=" + purchase.getOriginalJson()
                                + "\nsign=" + purchase.getSignature());
                    }
                    JSONObject item = new JSONObject();
                    item.put("token", purchase.getPurchaseToken());
                    item.put("originalJson", purchase.getOriginalJson());
                    item.put("sign", purchase.getSignature());
                    array.put(item);
                    uploadPurchases(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Receives purchase updates from the listener set in queryPurchaseRecord; it only logs them
     * and uploads nothing.
     */
    public static final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Logger.INSTANCE.d("PlayHelper", "========onPurchasesUpdated");
    }

    /**
     * Sends the records with the logged-in user ID. The request is tagged with this object's
     * hashCode, which onDestroy uses to cancel it.
     */
    public final void uploadPurchases(JSONArray playPurchaseRecord) {
        UserInfoCallback callback = new UserInfoCallback();
        VolleyManager.runRequest(new PayApi()
                .notifyPlayPurchase(AccountManager.getInstance().getLoginUserID(), playPurchaseRecord, callback), hashCode());
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Logger.INSTANCE.d("PlayHelper", "========onDestroy endConnection");
        if (this.billingClient != null) {
            com.android.billingclient.api.BillingClient client = this.billingClient;
            client.endConnection();
        }
        // Uses the same hashCode tag as uploadPurchases, so only this helper's pending requests
        // are cancelled.
        VolleyManager.cancelRequest(hashCode());
    }

    public final void queryPurchaseRecord(Activity context) {
        // Without a logged-in user or on a channel other than Google Play, the method returns
        // before any billing client is created.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        if (!ChannelUtils.isGooglePlay()) {
            return;
        }
        // 初始化
        com.android.billingclient.api.BillingClient billingClient = com.android.billingclient.api.BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    onPurchasesUpdated(billingResult, purchases);
                })
                .build();
        // The field is assigned before startConnection, so queryPurchases, which runs from the
        // setup callback, finds the client.
        this.billingClient = billingClient;
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Logger logger = Logger.INSTANCE;
                logger.d("PlayHelper", "========onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger logger = Logger.INSTANCE;
                logger.d("PlayHelper", "========onBillingSetupFinished " + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                // Purchases are queried only when setup returns code 0. A failed setup or a
                // disconnect is only logged, with no retry.
                if (billingResult.getResponseCode() == 0) {
                    queryPurchases();
                } else {
                    logger.d("PlayHelper", "startConnection error");
                }
            }
        });
    }

}

/*
 * Runs a VIP purchase through Alipay. start asks the server for an order string, and the Alipay
 * SDK's PayTask pays it on a new thread. On success the order id goes to the server through
 * submitPayResult, whose callback refreshes the user. The callback gets onLoading at start,
 * stopLoading when the order arrives, and onError(-1) on request or payment failure. This class
 * never calls onCancel.
 */
package com.brarara.qianji.vippay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.api.vip.VipApi;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.VipType;
import com.brarara.qianji.ui.user.vip.pay.alipay.VipPayResult;

import app.net.RequestListener;

import java.util.Map;

/**
 * 支付宝支付.
 */
public final class AlipayVipPayer extends BaseVipPayer {

    private void payOnAliPay(final Activity activity, final String orderInfo, final PayCallback callback) {
        // payV2 blocks until payment ends, so it runs off the main thread; handleOrderResult and
        // its callbacks then run on that thread too.
        Runnable payRunnable = () -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            handleOrderResult(new VipPayResult(result), callback);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public void start(final Activity context, VipType vipType, final PayCallback callback) {
        if (callback != null) callback.onLoading();

        RequestListener<ValueResponse<String>> listener = new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int code, String errorMessage) {
                super.onError(code, errorMessage);
                // Every failure reports code -1; stopLoading is not called on this path.
                if (callback != null) callback.onError(-1);
            }

            @Override
            public void onFinish(ValueResponse<String> response) {
                super.onFinish(response);
                if (callback != null) {
                    callback.stopLoading();
                }
                // The response data is passed unchanged to Alipay as the order string.
                payOnAliPay(context, response.getData(), callback);
            }
        };

        // Sent through sendRequest, so onClose can cancel it.
        Request request = new VipApi()
                .orderInfoAlipay(AccountManager.getInstance().getLoginUserID(),
                        vipType.getType(), listener);
        sendRequest(request);
    }

    private void handleOrderResult(VipPayResult result, PayCallback callback) {
        // Any result not reported as success becomes onError(-1).
        if (!result.isSuccess()) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }

        if (callback != null) callback.onLoading();
        // No extra parameters are sent with the order id.
        submitPayResult(result.getOrderId(), null, callback);
    }

    @Override
    public String getPayID() {
        return ID_ALIPAY;
    }

}

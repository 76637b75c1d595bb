/*
 * Parses a string map of payment results into a status, a memo and a JSON result object, so
 * callers can check success and read the order number.
 */
package com.brarara.qianji.ui.user.vip.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 交易返回结果封装类
 *
 */
public class VipPayResult {

    private String resultStatus;
    /**
     * 返回结果的json对象
     * 通过{@link #getResult()}方法获取
     */
    private JSONObject result;
    /**
     * 提示内容
     **/
    private String memo;

    public VipPayResult(Map<String, String> rawResult) {
        // A null map leaves every field null, so isSuccess is false and getOrderId returns null.
        if (rawResult == null) {
            return;
        }
        // Only the three known keys are read; any other key is ignored.
        for (String key : rawResult.keySet()) {
            if (android.text.TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (android.text.TextUtils.equals(key, "result")) {
                try {
                    result = new JSONObject(rawResult.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (android.text.TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getMemo() {
        return memo;
    }

    public String getOrderId() {
        if (result == null) return null;
        JSONObject obj = result.optJSONObject("alipay_trade_app_pay_response");
        // optString yields an empty string, not null, when the nested object exists but lacks
        // out_trade_no.
        return obj != null ? obj.optString("out_trade_no") : null;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }


    public boolean isSuccess() {
        // Success is an exact string match; a null or any other status counts as failure.
        return android.text.TextUtils.equals(this.resultStatus, "9000");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={"
                + result + "}";
    }

}

/*
 * Receives payment progress from a VipPayer: loading, failure code, success or cancel.
 */
package com.brarara.qianji.vippay;

/**
 * 支付回调.
 */
public interface PayCallback {

    void onLoading();

    void stopLoading();

    void onError(int code);

    void onSuccess();

    void onCancel();


}

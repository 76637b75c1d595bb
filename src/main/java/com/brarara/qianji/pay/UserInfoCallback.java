package com.brarara.qianji.pay;

import account.AccountManager;

import callback.RequestCallback;

import com.brarara.qianji.data.model.User;

import response.ApiResponse;

/**
 * Receives the server's reply to an uploaded Play purchase.
 */
public final class UserInfoCallback extends RequestCallback<ApiResponse<User>> {

    @Override
    public void onExecuteRequest(ApiResponse<User> data) {
        super.onExecuteRequest(data);
        // A null, failed or empty reply leaves the stored login user unchanged.
        if (data != null && data.isSuccess()) {
            if (data.getData() != null) {
                // 更新登录用户信息
                AccountManager.getInstance().updateUserInfo(data.getData());
            }
        }
    }

}

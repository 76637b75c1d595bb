/*
 * Handles the server's reply to a Play purchase notification. Only a non-null, successful response
 * that carries a User updates the logged-in user's stored info; super runs first.
 */
package com.brarara.qianji.pay;

import com.brarara.qianji.app.account.AccountManager;

import app.net.RequestListener;

import com.brarara.qianji.data.model.User;

import com.brarara.arc.http.response.ValueResponse;

public final class UserInfoCallback extends RequestListener<ValueResponse<User>> {

    @Override
    public void onExecuteRequest(ValueResponse<User> data) {
        super.onExecuteRequest(data);
        if (data != null && data.isSuccess()) {
            if (data.getData() != null) {
                // 更新登录用户信息
                AccountManager.getInstance().updateUserInfo(data.getData());
            }
        }
    }

}

/*
 * Handles the server's reply to a submitted payment. A successful reply with user data updates the
 * stored user. If the account is then VIP, it hides the main VIP guide and broadcasts
 * "vip.buy.success". The callback gets onSuccess from onFinish, or onError(-1) on error.
 */
package com.brarara.qianji.vippay;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.ui.user.vip.VipPermissions;

import app.net.RequestListener;

public final class UserRefreshCallback extends RequestListener<ValueResponse<User>> {
    final PayCallback callback;

    UserRefreshCallback(PayCallback payCallback) {
        super();
        this.callback = payCallback;
    }

    @Override
    public void onError(int i, String str) {
        super.onError(i, str);
        if (this.callback != null) {
            this.callback.onError(-1);
        }
    }

    @Override
    public void onExecuteRequest(ValueResponse<User> valueResponse) {
        super.onExecuteRequest(valueResponse);
        // Null or failed responses update nothing.
        if (valueResponse == null || !valueResponse.isSuccess()) {
            return;
        }
        if (valueResponse.getData() != null) {
            AccountManager.getInstance().updateUserInfo(valueResponse.getData());
            // Checked after the update, so the broadcast reflects the refreshed user.
            if (AccountManager.getInstance().isVip()) {
                VipPermissions.INSTANCE.hideMainVipGuide();
                BroadcastSender.sendEmptyAction("vip.buy.success");
            }
        }
    }

    @Override
    public void onFinish(ValueResponse<User> valueResponse) {
        super.onFinish(valueResponse);
        if (this.callback != null) {
            // onSuccess is reported whenever onFinish runs; the response is not examined here.
            this.callback.onSuccess();
        }
    }
}

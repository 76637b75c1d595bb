package com.brarara.qianji.ui.user.vip.pay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import app.ui.dialog.DialogHelper;
import app.volley.VolleyManager;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.api.vip.VipApi;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.User;

/**
 * Asks for a VIP activation code and sends it to the server; only the server's answer (the
 * updated user) changes the membership.
 */
public class VipCodeDialog {

    private final Activity activity;

    public VipCodeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Dialog dialog = DialogHelper.buildSimpleInputDialog(activity, FunctionUtils.getString(R.string.vip_code_title), null,
                FunctionUtils.getString(R.string.vip_code_hint), null, (materialDialog, input) -> {
                    String code = input == null ? null : input.toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.getInstance().showShort(R.string.vip_code_hint);
                        return;
                    }
                    activate(code);
                });
        dialog.show();
    }

    private void activate(String code) {
        Dialog progress = DialogHelper.INSTANCE.buildSimpleProgressDialog(activity);
        progress.show();
        RequestListener<ValueResponse<User>> listener = new RequestListener<ValueResponse<User>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                progress.dismiss();
            }

            @Override
            public void onFinish(ValueResponse<User> response) {
                super.onFinish(response);
                progress.dismiss();
                if (response.getData() != null) {
                    AccountManager.getInstance().updateUserInfo(response.getData());
                }
            }
        };
        VolleyManager.runRequest(new VipApi().activeByCode(AccountManager.getInstance().getLoginUserID(), code, listener), hashCode());
    }
}

/*
 * Sets a new password for an account whose reset code was verified earlier. parseArguments reads
 * the account and code from the arguments and closes the activity if either is missing. Pressing
 * the button validates the password and then sends setPwd with the account, the code and the
 * trimmed password. On success, the current session is logged out and LoginActivity opens with the
 * account passed along. FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task and
 * clears the activities above it.
 */
package com.brarara.qianji.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.device.vendor.ToastUtils;
import app.net.RequestListener;

import com.google.android.material.textfield.TextInputLayout;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.ui.base.view.ProgressButton;
import com.brarara.qianji.ui.fragment.BaseFragment;

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener {

    private TextInputLayout passwordLayout;
    private ProgressButton submitButton;

    private String account;
    private String verifyCode;

    private void submitNewPassword() {
        // Progress starts here and is stopped on both the error and the finish path.
        this.submitButton.startProgress();

        String newPassword = this.passwordLayout.getEditText().getText().toString().trim();

        RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int reason, String message) {
                super.onError(reason, message);
                submitButton.stopProgress();
            }

            @Override
            public void onFinish(SingleResponse result) {
                super.onFinish(result);
                submitButton.stopProgress();
                ToastUtils.getInstance().showShort(R.string.reset_password_success);

                //退出当前账号
                AccountManager.getInstance().logout();

                //跳转到登录
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_login_id", account);
                startActivity(intent);

                getActivity().finish();
            }
        };

        AccountApi accountApi = new AccountApi();
        runRequest(accountApi.setPwd(this.account,this.verifyCode, newPassword, listener));
    }

    /**
     * Same rule as registration: the trimmed length must be 6 to 16 inclusive, so "abc12" (5
     * characters) is rejected.
     */
    private boolean checkInput() {
        String password = this.passwordLayout.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().showShort(R.string.input_new_password_hint);
            this.passwordLayout.requestFocus();
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.getInstance().showShort(R.string.input_new_pwd_size_wrong);
            this.passwordLayout.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void initViews() {
        this.passwordLayout = fview(R.id.password_layout);
        this.submitButton = fview(R.id.forget_pwd_check_code_button);

        this.submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_pwd_check_code_button) {
            if (checkInput()) {
                submitNewPassword();
            }
        }
    }

    @Override
    public boolean parseArguments() {
        Bundle bundle = getArguments();
        // The code is checked before the account; the assignments sit inside the condition, and
        // evaluation stops at the first empty value.
        if (bundle == null ||
                TextUtils.isEmpty(verifyCode=bundle.getString("extra_input_code")) ||
                TextUtils.isEmpty(account=bundle.getString("extra_input_account"))) {
            getActivity().finish();
            return false;
        }
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_resetpwd;
    }

}

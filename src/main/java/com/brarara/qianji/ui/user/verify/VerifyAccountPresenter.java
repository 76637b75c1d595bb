/*
 * Supplies the account-verification rules: the account must be a phone number or an email,
 * narrowed by the passed platform, the code must have at least four characters, and codes are
 * requested through AccountApi.
 */
package com.brarara.qianji.ui.user.verify;

import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.net.RequestListener;

import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.account.api.AccountApi;

public class VerifyAccountPresenter extends BaseVerifyPresenter {

    @Override
    protected void requestVerifyCode(String account, RequestListener listener) {
        boolean isPhone = FunctionUtils.isPhone(account);
        // The request is registered with addTask; the start event is logged only for verify type
        // 1, with 6 for a phone account and 2 otherwise.
        addTask(new AccountApi().getVerifyCode(account, verifyType, listener));

        if (verifyType == 1) {
            FlurryAnalytics.NormalRegEvents.logNormalRegVerifyGetStart(isPhone ? 6 : 2);
        }
    }

    @Override
    protected boolean validateCode(String code) {
        // Format check only: "123" is rejected as too short, while "1234" goes on to the
        // comparison with the stored code.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            view.onInputCodeInvalidate(FunctionUtils.getString(R.string.verify_code_invalidate));
            return false;
        }
        return true;
    }

    @Override
    protected boolean validateAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            view.onInputAccountInvalidate(FunctionUtils.getString(R.string.account_empty));
            return false;
        }

        boolean isPhone = FunctionUtils.isPhone(account);
        boolean isEmail = FunctionUtils.isEmail(account);

        if (inputAccountPlatform == 6) {
            isEmail = isPhone;
        } else if (inputAccountPlatform == 2) {
            isEmail = isEmail;
        } else {
            isEmail = isPhone || isEmail;
        }

        if (!isEmail) {
            view.onInputAccountInvalidate(FunctionUtils.getString(R.string.account_isnot_email_or_phone_number));
            return false;
        }

        // Phone numbers get a further check from getPhoneError, whose non-empty message is shown
        // as it is.
        if (isPhone) {
            String error = FunctionUtils.getPhoneError(account);
            if (!TextUtils.isEmpty(error)) {
                view.onInputAccountInvalidate(error);
                return false;
            }
        } else {
            if (!FunctionUtils.isEmail(account)) {
                view.onInputAccountInvalidate(FunctionUtils.getString(R.string.account_nophone_or_email));
                return false;
            }
        }

        return true;
    }

    @Override
    protected void notifyVerifyFailed() {
        // Uses the same message as a badly formatted code; the view also clears the code field.
        view.onVerifyCodeFailed(R.string.verify_code_invalidate);
    }


}

/*
 * Runs sign-up in two steps inside one container. A VerifyAccountFragment first confirms a phone
 * number or email. Through the VerifySuccessListener callback, a RegisterInfoFragment is then
 * stacked on top, with the verified account and code as its arguments. The activity keeps both
 * fragments and the account in fields so back presses can log the right cancel event and ask
 * before leaving the info step. After recreation, these references are recovered from the fragment
 * manager instead of creating new fragments.
 */
package com.brarara.qianji.ui.user;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.user.verify.VerifyAccountFragment;

public class RegisterActivity extends BaseActivity2 implements VerifySuccessListener {

    VerifyAccountFragment verifyFragment;
    RegisterInfoFragment registerFragment;
    private String inputAccount;

    /**
     * Adds the first step without a back stack entry, so pressing back from it leaves the
     * activity; commitAllowingStateLoss avoids an exception if called after state was saved.
     */
    private void showVerifyFragment() {
        setTitle(R.string.verify_phone_number);

        verifyFragment = new VerifyAccountFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, verifyFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Counts a cancel only once the user has requested a code; the event type is 6 for an
        // email account and 2 otherwise.
        if (verifyFragment != null && verifyFragment.isVisible() && verifyFragment.hasGetCode()) {
            String account = verifyFragment.getInputAccount();
            //如果正在验证手机/邮箱并且已经获取过验证码:
            if (!TextUtils.isEmpty(account)) {
                //退出时，统计
                int type = FunctionUtils.isEmail(account) ? 6 : 2;
                FlurryAnalytics.NormalRegEvents.logNormalRegVerifyGetCancel(type);
            }
        }

        // While the info form is visible, back is consumed here, and only the dialog's discard
        // button finishes the activity.
        if (registerFragment != null && registerFragment.isVisible()) {
            //如果在注册页面，退出时，提示
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.confirm_exit, R.string.discard, (dialog, which) -> {
                int type = FunctionUtils.isEmail(inputAccount) ? 6 : 2;
                FlurryAnalytics.NormalRegEvents.logNormalRegInfoCancel(type);

                finish();
            }));
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start shows the verify step; after recreation the fragment manager restores
        // fragments itself, so adding again would stack duplicates.
        if (savedInstanceState == null) {
            showVerifyFragment();
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof VerifyAccountFragment) {
                    verifyFragment = (VerifyAccountFragment) f;
                } else if (f instanceof RegisterInfoFragment) {
                    registerFragment = (RegisterInfoFragment) f;
                }
            }
            // inputAccount is not saved in the state bundle, so it is read back from the info
            // fragment's arguments, which survive recreation.
            if (registerFragment != null && registerFragment.getArguments() != null) {
                inputAccount = registerFragment.getArguments().getString("extra_input_account");
            }
            setTitle(registerFragment != null ? R.string.account_register : R.string.verify_phone_number);
        }

        FlurryAnalytics.gotoRegister();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_collection;
    }

    protected boolean needLogin() {
        return false;
    }

    @Override
    public void onVerifySuccess(String inputAccount, String inputCode) {
        // Both values must be non-empty; otherwise a toast is shown and the user stays on the
        // verify step.
        if (TextUtils.isEmpty(inputAccount) || TextUtils.isEmpty(inputCode)) {
            ToastUtils.getInstance().showShort(R.string.account_verify_failed);
            return;
        }

        this.inputAccount = inputAccount;

        registerFragment = new RegisterInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_input_account", inputAccount);
        bundle.putString("extra_input_code", inputCode);
        registerFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_slide_in_right, R.anim.abc_slide_out_right);
        transaction.add(R.id.container, registerFragment);
        // Added on top of the verify fragment and put on the back stack, so the verify fragment
        // stays underneath it.
        transaction.addToBackStack((String) null);
        transaction.commitAllowingStateLoss();

        setTitle(R.string.account_register);
    }

}

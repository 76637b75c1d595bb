/*
 * Runs a two-step password recovery screen in one container. First a verify-account fragment is
 * shown; when it reports success through onVerifySuccess with an account and a code, a
 * reset-password fragment is added on top of it. Extras read from the launching intent in
 * parseInitData become the verify fragment's arguments, after a verify type and, when logged in,
 * the user's platform are added. After the activity is recreated, both fragments are looked up
 * again instead of being re-added.
 */
package com.brarara.qianji.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.device.vendor.ToastUtils;
import app.ui.dialog.DialogHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.user.verify.VerifyAccountFragment;

public class FindPasswordActivity extends BaseActivity2 implements VerifySuccessListener {

    private VerifyAccountFragment verifyFragment;
    private ResetPwdFragment resetFragment;
    private String title = null;
    /**
     * Launch intent extras; null when there is no intent or it carries no extras.
     */
    private Bundle extras = null;

    protected boolean isAutoTitle() {
        return false;
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
        }
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_findpassword;
    }


    private void showVerifyFragment() {
        verifyFragment = new VerifyAccountFragment();
        // The extras become the fragment arguments as a whole, so other keys such as the title
        // also reach the verify fragment.
        if (extras == null) extras = new Bundle();
        // verify type used when recovering a password
        extras.putInt("extra_verify_type", 2);
        if (AccountManager.getInstance().isLogin()) {
            extras.putInt("extra_input_account_platform", AccountManager.getInstance().getLoginUser().getPlatform());
        }
        verifyFragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.act_findpwd_content, verifyFragment);
        // Unlike commit, this does not throw if state was already saved, but the add can then be
        // lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (resetFragment != null && resetFragment.isVisible()) {
            // Pressing OK finishes the whole activity; it does not return to the verify step.
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(FindPasswordActivity.this, R.string.find_password_quit_notice, R.string.ok, (dialog, which) -> finish()));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the find_password string when there are no extras or no title extra.
        title = extras != null ? extras.getString("extra_title", null) : null;
        setTitle(title == null ? getResources().getString(R.string.find_password) : title);

        // On recreation the fragment manager restores its fragments itself, so adding the verify
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            showVerifyFragment();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof VerifyAccountFragment) {
                    verifyFragment = (VerifyAccountFragment) fragment;
                } else if (fragment instanceof ResetPwdFragment) {
                    resetFragment = (ResetPwdFragment) fragment;
                }
            }
            // Replaces the title set just above, because the restored screen is on the reset step.
            if (resetFragment != null) setTitle(R.string.reset_password);
        }
    }

    @Override
    public void onVerifySuccess(String account, String code) {
        // Both values must be non-empty; otherwise a toast is shown and the verify step stays in
        // place.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showToast(R.string.invalid_input);
            return;
        }

        resetFragment = new ResetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_input_code", code);
        bundle.putString("extra_input_account", account);
        resetFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_fragment_enter, R.anim.anim_fragment_exit);
        transaction.add(R.id.act_findpwd_content, resetFragment);
        transaction.addToBackStack((String) null);
        // Plain commit throws IllegalStateException if the activity state has already been saved.
        transaction.commit();
        setTitle(R.string.reset_password);
    }

}

/*
 * Walks a logged-in user through changing their phone or email in two steps: a first
 * VerifyAccountFragment checks the current account, then a second one collects the new account and
 * its code. Each fragment reports back through onVerifySuccess, which uses the step field to
 * decide whether to keep the first pair and stack step 2, or to send both pairs to
 * AccountApi.changeAccount. A back-stack listener resets step and title when step 2 is popped, so
 * a later success counts as step 1 again.
 */
package com.brarara.qianji.ui.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.account.api.LoginResult;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.user.verify.VerifyAccountFragment;

import java.util.HashMap;

import app.net.RequestListener;

public final class ChangePhoneOrEmailAct extends BaseActivity implements VerifySuccessListener {
    private HashMap _$_findViewCache;
    /**
     * Account and code accepted at step 1, held until step 2 succeeds and then sent as the old
     * pair in commitChange.
     */
    private String verifiedAccount;
    private String verifiedCode;
    /**
     * Current step: add and the back-stack listener write it, and onVerifySuccess reads it to
     * route the result.
     */
    private int step = 1;

    // Shows the verification form for the given step (1 or 2).
    private final void add(int newStep, boolean addToBackStack) {
        // Step 1 passes verify type 4 and step 2 type 5; both also pass the login user's platform,
        // so a logged-in user is required here.
        Bundle bundle;
        setTitle(newStep == 1 ? R.string.change_phone_step_verify : R.string.change_phone_step_bind);
        this.step = newStep;
        AccountManager accountManager = AccountManager.getInstance();
        User loginUser = accountManager.getLoginUser();
        VerifyAccountFragment verifyAccountFragment = new VerifyAccountFragment();
        if (this.step == 1) {
            bundle = new Bundle();
            bundle.putInt("extra_verify_type", 4);
        } else {
            bundle = new Bundle();
            bundle.putInt("extra_verify_type", 5);
        }
        bundle.putInt("extra_input_account_platform", loginUser.getPlatform());
        verifyAccountFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added, not replaced, so step 2 sits over step 1; only step 2 goes on the
        // back stack, so Back removes it and step 1 shows again.
        transaction.add(R.id.fragment_container, verifyAccountFragment);
        if (addToBackStack) {
            transaction.addToBackStack((String) null);
        }
        transaction.commit();
    }

    /**
     * Sends old and new pairs in one request. On success the returned user replaces the stored
     * login info, and the screen closes when the request finishes; an error only clears the dialog
     * and leaves the screen open for another try.
     */
    private final void commitChange(String account, String code, String newAccount, String newCode) {
        RequestListener<LoginResult> listener = new RequestListener<LoginResult>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                ChangePhoneOrEmailAct.this.clearDialog();
            }

            @Override
            public void onExecuteRequest(LoginResult loginResult) {
                super.onExecuteRequest(loginResult);
                if (loginResult.isSuccess()) {
                    AccountManager.getInstance().updateUserInfo(loginResult.getUser());
                }
            }

            @Override
            public void onFinish(LoginResult loginResult) {
                super.onFinish(loginResult);
                ChangePhoneOrEmailAct.this.clearDialog();
                ChangePhoneOrEmailAct.this.finish();
            }
        };
        AccountApi accountApi = new AccountApi();
        AccountManager accountManager = AccountManager.getInstance();
        runRequest(accountApi.changeAccount(accountManager.getLoginUserID(), account, code, newAccount, newCode, listener));
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks each view up once and keeps it in a map created on first use and keyed by id; a null
     * lookup is stored as null, so it is looked up again next time.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.act_change_phone_or_email;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        add(1, false);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count of 0 means the step 2 fragment was popped and only step 1 remains, so step
            // and title must go back to match it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                this.step = 1;
                setTitle(R.string.change_phone_step_verify);
            }
        });
    }

    @Override
    public void onVerifySuccess(String account, String code) {
        // Step values other than 1 and 2 are ignored.
        int currentStep = this.step;
        if (currentStep == 1) {
            this.verifiedAccount = account;
            this.verifiedCode = code;
            add(2, true);
        } else if (currentStep != 2) {
        } else {
            commitChange(this.verifiedAccount, this.verifiedCode, account, code);
        }
    }
}

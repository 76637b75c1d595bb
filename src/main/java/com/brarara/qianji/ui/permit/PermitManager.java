/*
 * Process-wide holder of the unlock code and of whether it has been entered in this session. init
 * loads the stored value from preferences, update saves a new code, validate compares input, and
 * clear or reset lock again. Input and stored codes are compared only in their StringUtils.encode
 * form, and a code counts as set whenever the in-memory value is non-empty.
 */
package com.brarara.qianji.ui.permit;

import android.text.TextUtils;

import app.device.vendor.StringUtils;

import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.ui.permit.contract.PermitChecker;

import java.util.concurrent.atomic.AtomicBoolean;

public class PermitManager implements PermitChecker {

    private static final String PERMIT_KEY = "perf_xxx_user_2017";

    private static PermitManager instance = null;

    private CharSequence password;
    /**
     * Session unlock flag: update and a matching validate set it, while reset, clear and a failed
     * validate drop it.
     */
    private AtomicBoolean unlocked = new AtomicBoolean(false);

    private PermitManager() {
    }

    public static PermitManager getInstance() {
        if (instance == null) {
            synchronized (PermitManager.class) {
                if (instance == null) {
                    instance = new PermitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void clear() {
        password = null;
        // Saving an empty string rather than removing the key means a later init reads an empty
        // value, leaving the code unset.
        PrefUtils.save(PERMIT_KEY, "");
        unlocked.set(false);
    }

    public void init() {
        String pwd = PrefUtils.get(PERMIT_KEY, null);

        // For example, a stored "1234" has 4 characters and is encoded here before use, while a
        // stored value of 8 or more characters is used as it is; null and empty stay unset.
        if (!TextUtils.isEmpty(pwd) && pwd.length() < 8) {
            //<8,未加密,加密后使用
            password = StringUtils.encode(pwd);
        } else {
            password = pwd;
        }
    }

    @Override
    public boolean isSetPermit() {
        return !TextUtils.isEmpty(this.password);
    }

    @Override
    public boolean needPermit() {
        // True only when a code is set and has not been entered since the last lock, so a screen
        // without a code is never blocked.
        return !TextUtils.isEmpty(this.password) && !this.unlocked.get();
    }

    public void reset() {
        this.unlocked.set(false);
    }

    @Override
    public boolean update(CharSequence password) {
        if (TextUtils.isEmpty(password)) return false;
        String code = StringUtils.encode(password.toString());
        // The new code becomes active in memory, and counts as already entered, only if the
        // preference save succeeded; on failure the old code stays in force.
        boolean result = PrefUtils.save(PERMIT_KEY, code);
        if (result) {
            this.unlocked.set(true);
            this.password = code;
        }
        return result;
    }

    @Override
    public boolean validate(CharSequence input) {
        if (TextUtils.isEmpty(input)) return false;
        String inputs = StringUtils.encode(input.toString());
        boolean result = TextUtils.equals(this.password, inputs);
        // A wrong attempt locks again even if an earlier attempt had unlocked.
        this.unlocked.set(result);
        return result;
    }

}

/*
 * Per-user on/off switches stored as 0 or 1 ints. When AccountManager reports a login they come
 * from the user-scoped preferences under "apiconfu_" plus the key, and otherwise from the global
 * preferences under the bare key. Three switches are cached in static int fields, where -1 means
 * not yet loaded. saveSwitch updates those caches before writing, so later reads return the new
 * value.
 */
package com.brarara.qianji.config;

import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.app.account.AccountManager;

public class UserSwitch {

    public static String getHeaderImg() {
        return PrefUtils.getUserString("apiconfu_headerimg", (String) null);
    }

    public static boolean saveHeaderImg(String headerImg) {
        return PrefUtils.putUserValue("apiconfu_headerimg", headerImg);
    }

    private static boolean isSwitchOn(String key, int defaultValue) {
        return getSwitchValue(key, defaultValue) == 1;
    }

    /**
     * The login check picks the store on every call, so one key can hold different values when
     * logged in and logged out. For example, "asseton" is read from "apiconfu_asseton" in the user
     * preferences after login.
     */
    private static int getSwitchValue(String key, int defaultValue) {
        if (AccountManager.getInstance().isLogin()) {
            return PrefUtils.getUserInt("apiconfu_" + key, defaultValue);
        }
        return PrefUtils.getInt(key, defaultValue);
    }

    /**
     * Only "showrmb", "vibratoron" and "debtloanon" have caches; other keys go straight to
     * storage. Any switch given a cache must also be listed here, or its getter keeps returning
     * the old cached value.
     */
    private static boolean saveSwitch(String key, boolean on) {
        switch (key) {
            case "showrmb":
                rmbState = on ? 1 : 0;
                break;
            case "vibratoron":
                vibratorState = on ? 1 : 0;
                break;
            case "debtloanon":
                debtLoanState = on ? 1 : 0;
                break;
        }
        if (AccountManager.getInstance().isLogin()) {
            return PrefUtils.putUserValue("apiconfu_" + key, on ? 1 : 0);
        }
        return PrefUtils.putValue(key, on ? 1 : 0);
    }

    /**
     * -1 means not loaded yet; once read or saved it holds 0 or 1.
     */
    private static int rmbState = -1;

    public static boolean showRmb() {
        // Defaults to 0, so this flag starts off, while the vibrator and debt-loan flags below
        // default to 1.
        if (rmbState != -1) return rmbState == 1;

        rmbState = getSwitchValue("showrmb", 0);
        return rmbState == 1;
    }

    private static int vibratorState = -1;

    public static boolean isVibratorOn() {
        if (vibratorState == -1) {
            vibratorState = getSwitchValue("vibratoron", 1);
        }
        return vibratorState == 1;
    }

    private static int debtLoanState = -1;

    public static boolean showDebtLoan() {
        if (debtLoanState == -1) {
            debtLoanState = getSwitchValue("debtloanon", 1);
        }
        return debtLoanState == 1;
    }

    //我的资产模块是否显示

    public static boolean isAssetOpened() {
        return isSwitchOn("asseton", 0);
    }

    public static boolean isBaoXiaoOpened() {
        return isSwitchOn("baoxiaoon", 1);
    }

    /**
     * 显示主要银行列表，而非全部，0：显示全部，1：只显示主要银行
     */
    public static boolean showMainBank() {
        return isSwitchOn("mainbank", 0);
    }

    public static boolean isQuickOpen() {
        return isSwitchOn("quickopen", 0);
    }

    public static boolean isBillImageOpend() {
        return isSwitchOn("billimageon", 1);
    }

    public static boolean isBillTimeOpend() {
        return isSwitchOn("billtimeon", 0);
    }

    /**
     * The only public write path. It discards saveSwitch's boolean result, so callers cannot tell
     * whether the write succeeded.
     */
    public static void setUserSwitch(String key, boolean on) {
        saveSwitch(key, on);
    }
}

/*
 * Answers two app-level questions: whether the change log is on, read from the app preference
 * store, and what the installed version code is.
 */
package lib.base.core.utils;

import android.content.Context;

import app.device.vendor.FunctionUtils;
import lib.base.core.prefs.PrefUtils;

/**
 * App-level facts: the installed version and the change-log switch of the remote config.
 */
public class AppUtils {

    /**
     * On unless the remote config ("changelog_enable") turns it off.
     */
    public static boolean isChangeLogEnabled() {
        // Only a stored 1 or a missing key enables the change log; 0 or any other number turns it
        // off.
        return PrefUtils.getInt("apiconfa_changelog_enable", 1) == 1;
    }

    public static int getVersionCode(Context context) {
        return FunctionUtils.getVersionCode(context);
    }
}

/*
 * Keeps app-wide settings in static state: a lazily built API base URL, cached weekday names, and
 * a bill-asset visibility flag mirrored in preferences. It also holds preference-backed markers
 * for first install and version upgrade. The lazy caches are plain static fields with no locking.
 */
package com.brarara.qianji.app.theme;

import android.text.TextUtils;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.config.RemoteConfig;

public class AppConfig {
    public static final String TAG = "";

    /**
     * Durations in milliseconds.
     */
    public static final long _1HOUR = 3600000L;
    public static final long _12HOUR = 43200000L;
    public static final long DAY = 86400000L;
    public static final long DAY_SECOND = 86400L;
    /**
     * Ten days counted in seconds, 864000, unlike the millisecond constants above.
     */
    public static final long OPEN_APP_EXPIRE_TIME = 10 * AppConfig.DAY_SECOND;

    public static final String QQ_APP_ID = "";
    public static final String QQ_SCOPE = "all";

    private static String apiHost;
    private static boolean openAppFromOtherPath;
    // 默认值为-1
    private static int showBillAssetCache = -1;
    private static String[] weekdays;

    public static boolean showAssetMainGuide = false;

    public static String getAPIHost() {
        // Built once per process. The remote host is used if set, otherwise the bundled default. A
        // trailing slash is added when missing, so callers can append relative paths.
        if (!TextUtils.isEmpty(apiHost)) return apiHost;

        if (Logger.isDebug()) {
            apiHost = RemoteConfig.getApiHost();
        } else {
            apiHost = RemoteConfig.getApiHost();
        }

        if (TextUtils.isEmpty(apiHost)) {
            apiHost = AppContextHolder.getApplication().getString(R.string.default_api_host);
        }
        if (!apiHost.endsWith("/")) {
            apiHost += "/";
        }

        return apiHost;
    }

    public static int getLastVersionCode() {
        return PrefUtils.getInt("last_app_version", -1);
    }

    public static String[] getWeekdays() {
        if (weekdays == null) {
            weekdays = AppContextHolder.getApplication().getResources().getStringArray(R.array.week_days);
        }
        return weekdays;
    }

    public static boolean isNewInstallUser() {
        if (AccountManager.getInstance().isLogin()) {
            return false;
        }
        // Logged-in users never count as new; for everyone else the flag stays true until
        // markNotNewInstallUser writes false.
        return PrefUtils.getBoolean("is_new_install_user", true);
    }

    public static boolean isNewVersionUpgrade() {
        int currentVersion = FunctionUtils.getVersionCode(AppContextHolder.getApplication());
        // A missing stored version reads as -1, so a first run after install also counts as an
        // upgrade until markNotNewVersionUpgrade saves the current code.
        return getLastVersionCode() < currentVersion;
    }

    public static boolean isOpenAppFromOtherPath() {
        return openAppFromOtherPath;
    }

    public static void markNotNewInstallUser() {
        PrefUtils.put("is_new_install_user", Boolean.valueOf(false));
    }

    public static void markNotNewVersionUpgrade() {
        PrefUtils.put("last_app_version", FunctionUtils.getVersionCode(AppContextHolder.getApplication()));
    }

    public static void setOpenAppFromOtherPath(boolean flag) {
        openAppFromOtherPath = flag;
    }

    public static void setShowBillAsset(boolean show) {
        showBillAssetCache = show ? 1 : 0;
        PrefUtils.put("show_bill_asset_open", showBillAssetCache);
    }

    public static boolean showBillAsset() {
        // -1 means not yet read. The stored value defaults to 1, so the asset is shown unless
        // setShowBillAsset(false) was called.
        if (showBillAssetCache < 0) {
            showBillAssetCache = PrefUtils.getInt("show_bill_asset_open", 1);
        }
        return showBillAssetCache == 1;
    }
}

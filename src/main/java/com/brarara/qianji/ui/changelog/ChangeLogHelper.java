/*
 * Decides whether the change-log sheet should appear, and builds it when it should. buildSheet
 * asks shouldShowChangeLog, which checks the feature switch and then compares the stored
 * last-shown version code with the installed one. As a side effect it records the current version,
 * so a true answer comes only once per version code.
 */
package com.brarara.qianji.ui.changelog;

import android.content.Context;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefUtils;
import lib.base.core.utils.AppUtils;

public final class ChangeLogHelper {

    public static final ChangeLogHelper INSTANCE = new ChangeLogHelper();

    public static final String introUrl = "https://api.ledger.example/clientweb/versionintro";

    private ChangeLogHelper() {
    }

    private final boolean shouldShowChangeLogFeature() {
        return AppUtils.isChangeLogEnabled();
    }

    // shows the change log once per app version
    private final boolean shouldShowChangeLog() {
        if (!shouldShowChangeLogFeature()) {
            return false;
        }
        Context application = AppContextHolder.getApplication();
        int versionCode = AppUtils.getVersionCode(application);
        // A missing preference reads as -1, so a first run shows the sheet; e.g. stored 57 with
        // installed 58 shows it, while stored 58 does not.
        if (PrefUtils.getInt("app_change_log_version", -1) >= versionCode) {
            return false;
        }
        // Saved before any sheet is built or shown, so a second buildSheet call for the same
        // version returns null.
        PrefUtils.put("app_change_log_version", (Object) Integer.valueOf(versionCode));
        return true;
    }

    /**
     * Returns null when nothing should be shown, so callers must check before displaying the
     * result.
     */
    public final BaseSheetFragment buildSheet() {
        if (!shouldShowChangeLog()) {
            return null;
        }
        return new ChangeLogSheet();
    }
}

/*
 * Pairs a refused permission with the dialog built for it. The dialog's positive action opens this
 * app's page in the system settings, where the user can grant the permission.
 */
package com.brarara.qianji.app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.dialog.DialogHelper;

/**
 * A must-have permission the user refused: the dialog asks to grant it in the system settings;
 * its negative button runs the checker's listener.
 */
public class PermissionResult {
    public final PermissionItem item;
    public final Dialog dialog;

    public PermissionResult(Activity activity, PermissionItem item, String title, DialogInterface.OnClickListener negativeListener) {
        this.item = item;
        // The package URI names this app, so the settings screen opens on its own details page.
        // The negative listener is passed through unchanged.
        this.dialog = DialogHelper.buildPermissionGuideDialog(activity, title, (dialog, which) ->
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))), negativeListener);
    }
}

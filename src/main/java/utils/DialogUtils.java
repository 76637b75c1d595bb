/*
 * Most methods forward to FunctionUtils, ManufacturerChecks or DialogHelper. The rest build
 * MaterialDialog dialogs or compare Build.MANUFACTURER through manufacturerIs. Some are aliases
 * with one body: prepare and prepareDialog both call setOnCancel, hideKeyboard and hideSoftInput
 * both hide the keyboard, and isBrandPrefixed returns isColorOs.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ManufacturerChecks;
import app.ui.dialog.DialogHelper;
import com.brarara.qianji.R;

/**
 * Dialog, keyboard, sharing and phone-brand helpers for the screens that use them together.
 */
public class DialogUtils {

    /**
     * Needs a whole-string match ignoring case, so a manufacturer string with extra words matches
     * none of the names. A null MANUFACTURER becomes the empty string and matches none of them
     * either.
     */
    private static boolean manufacturerIs(String... names) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        for (String name : names) {
            if (m.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        // Delegated to ManufacturerChecks rather than manufacturerIs, so it follows
        // ManufacturerChecks' own matching rule.
        return ManufacturerChecks.INSTANCE.isXiaomi();
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei");
    }

    public static boolean isHonor() {
        return manufacturerIs("honor");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo");
    }

    /**
     * OPPO, realme and OnePlus phones run ColorOS.
     */
    public static boolean isColorOs() {
        // True when any of the three holds: either of the two names matched here, or the
        // ManufacturerChecks test.
        return isOppo() || manufacturerIs("realme") || ManufacturerChecks.INSTANCE.isOnePlus();
    }

    public static boolean isBrandPrefixed() {
        return isColorOs();
    }

    public static boolean isAltMode() {
        // Decided only by the FunctionUtils market check, not by the device.
        return FunctionUtils.isGoogleMarket();
    }

    public static Dialog buildSimpleProgressDialog(Context context, int loadingText, boolean cancelable) {
        return DialogHelper.buildSimpleProgressDialog(context, loadingText, cancelable);
    }

    /**
     * Title, message, OK and cancel; the callback hears the buttons.
     */
    public static Dialog buildSimpleAlertDialog(Context context, int title, int content, MaterialDialog.ButtonCallback callback) {
        // Built but not shown, so the caller decides when to show it. Both OK and cancel clicks go
        // to the one ButtonCallback.
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .callback(callback)
                .build();
    }

    /**
     * A titled list; the callback hears the item picked.
     */
    public static Dialog buildListDialog(Context context, int title, CharSequence[] items, MaterialDialog.ListCallback callback) {
        // Built but not shown. Items appear in array order, and the callback gets the picked
        // position and text.
        return new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .itemsCallback(callback)
                .build();
    }

    /**
     * Shows a confirm dialog at once; the listener, when given, hears OK.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        // Unlike the build methods above, this one shows the dialog before returning it, and it
        // builds through DialogHelper rather than MaterialDialog.
        Dialog dialog = DialogHelper.buildSimpleAlertDialog(context, title, message, listener);
        dialog.show();
        return dialog;
    }

    public static void setOnCancel(Dialog dialog, DialogInterface.OnCancelListener listener) {
        // A null dialog is ignored instead of throwing, and prepare and prepareDialog inherit
        // that.
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public static void prepare(Dialog dialog, DialogInterface.OnCancelListener listener) {
        setOnCancel(dialog, listener);
    }

    public static void prepareDialog(Dialog dialog, DialogInterface.OnCancelListener listener) {
        setOnCancel(dialog, listener);
    }

    public static int getVersionCode(Context context) {
        return FunctionUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return FunctionUtils.getVersionName(context);
    }

    public static void hideKeyboard(Activity activity) {
        FunctionUtils.hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        FunctionUtils.hideKeyboard(activity);
    }

    public static void showKeyboard(Context context, View view) {
        FunctionUtils.showKeyboard(context, view);
    }

    public static boolean copyText(Context context, String text, String label, View view) {
        // Returns whatever FunctionUtils.copyToClipboard reports.
        return FunctionUtils.copyToClipboard(text, label, view);
    }

    public static void share(Activity activity, String text, String title, View view) {
        FunctionUtils.shareText(text, title, activity);
    }
}

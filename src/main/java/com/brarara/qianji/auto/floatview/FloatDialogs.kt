/*
 * Builds alert dialogs in the device's light alert theme and shows them, optionally as an overlay
 * window so they can appear without an activity; callers build with builder, create the dialog,
 * then hand it to show.
 */
package com.brarara.qianji.auto.floatview

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager

/** Dialogs opened from the floating card, which has no activity: they go in an overlay window. */
object FloatDialogs {

    @JvmStatic
    fun builder(context: Context): AlertDialog.Builder =
        AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)

    /** Shows the dialog, in an overlay window when [floatWindow] is set. */
    @JvmStatic
    fun show(dialog: Dialog, floatWindow: Boolean) {
        if (floatWindow) {
            // The window type has to be set before show() attaches the window;
            // TYPE_APPLICATION_OVERLAY is the type from Android O on, and older releases take
            // TYPE_PHONE.
            dialog.window?.setType(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            )
        }
        dialog.show()
    }
}

/*
 * Builds and shows an AlertDialog whose message is the resolved strings joined by blank lines.
 * Each optional part is added only when its resource id is non-zero or its flag is set.
 */
package listdialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that shows string resources one under the other, with a confirm button (its text
 * confirmText, or OK with 0), a cancel button when asked, and a neutral button when it has a text.
 */
class ListDialog(
    private val context: Context,
    private val title: Int,
    private val items: List<Int>,
    private val confirmText: Int = 0,
    private val onConfirm: (() -> Unit)? = null,
    private val showCancel: Boolean = false,
    private val neutralText: Int = 0,
    private val onNeutral: View.OnClickListener? = null
) {
    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setMessage(items.joinToString("\n\n") { context.getString(it) })
            .setPositiveButton(if (confirmText != 0) confirmText else android.R.string.ok) { _, _ -> onConfirm?.invoke() }
        if (title != 0) builder.setTitle(title)
        if (showCancel) builder.setNegativeButton(android.R.string.cancel, null)
        // The neutral button gets a null listener here and its real one after show. A listener set
        // on the button itself replaces the built-in handler, which keeps the dialog open after a
        // tap.
        if (neutralText != 0) builder.setNeutralButton(neutralText, null)
        val dialog = builder.show()
        if (neutralText != 0) {
            // getButton returns the button only once the dialog is shown, so this must follow
            // builder.show().
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener { onNeutral?.onClick(it) }
        }
        return dialog
    }
}

/*
 * Builds Android dialogs and returns them created but not shown: alerts and confirms with buttons,
 * a permission guide, a progress spinner, a text input and a single-choice list. The alert and
 * permission builders start from buildBaseDialog, while confirm and progress dialogs use
 * MaterialAlertDialogBuilder directly, and input dialogs use MaterialDialog's builder. Overloads
 * that take string ids resolve them through the context and delegate to the text versions. Alert
 * builders swap a null listener for a private no-op object. Text titles are set only when
 * non-empty.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.brarara.qianji.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.brarara.qianji.theme.ThemeHelper

object DialogHelper {

    @JvmStatic
    fun buildBaseDialog(context: Context): MaterialAlertDialogBuilder {
        // Every builder started here is cancelable by back press or an outside tap unless the
        // caller overrides it, as the permission guide does.
        val builder = MaterialAlertDialogBuilder(context)
        builder.setCancelable(true)
        return builder
    }

    @JvmStatic
    fun buildPermissionGuideDialog(
        context: Context,
        permissionName: String,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeListener: DialogInterface.OnClickListener? = null
    ): Dialog {
        // A null listener becomes a stateless no-op object, so both buttons still appear and a
        // click only dismisses the dialog.
        val positive = positiveListener ?: PermissionPositiveNoOpListener
        val negative = negativeListener ?: PermissionNegativeNoOpListener

        val title = context.resources.getString(R.string.permission_guide_title)
        // permissionName fills the format argument of the content string.
        val content = context.resources.getString(R.string.permission_guide_content, permissionName)

        // setCancelable(false) overrides the base default, so the guide closes only through one of
        // its two buttons.
        val builder = buildBaseDialog(context)
                .setMessage(content)
                .setPositiveButton(R.string.dialog_ok, positive)
                .setNegativeButton(R.string.dialog_cancel, negative)
                .setCancelable(false)

        // The title bar is added only if the title resource resolves to non-empty text.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }

        return builder.create()
    }

    @JvmStatic
    fun buildSimpleAlertDialog(
        context: Context,
        title: Int,
        content: Int,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        // Here the title is a resource id and is set unconditionally. The negative button always
        // gets the no-op listener, so the caller's listener runs only for OK.
        val onClickListener = listener ?: IntAlertDefaultNoOpListener
        return buildBaseDialog(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.dialog_ok, onClickListener)
                .setNegativeButton(R.string.dialog_cancel, IntAlertCancelNoOpListener)
                .create()
    }

    /**
     * These eight objects hold no state and do nothing; each pair serves one builder, replacing a
     * null listener so that clicking the button just dismisses the dialog.
     */
    private object PermissionPositiveNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object PermissionNegativeNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object IntAlertDefaultNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object IntAlertCancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Used only by the four-argument text alert at 250.
     */
    private object TextAlertDefaultNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object TextAlertCancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Shared by both alert builders that take custom button labels, the text-label one and the
     * id-label one.
     */
    private object ThreeArgAlertDefaultNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private object ThreeArgAlertCancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    @JvmStatic
    @JvmOverloads
    fun buildSimpleConfirmDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        listener: DialogInterface.OnClickListener? = null
    ): Dialog {
        return buildSimpleConfirmDialog(context, title, msg, R.string.dialog_ok, listener)
    }

    @JvmStatic
    fun buildSimpleConfirmDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        positive: Int,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        val builder = MaterialAlertDialogBuilder(context)
        // There is only a positive button. Per AlertDialog behaviour, a null listener still leaves
        // a button that dismisses the dialog when clicked.
        builder.setMessage(msg).setPositiveButton(positive, listener)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        return builder.create()
    }

    /**
     * Title and message by string id; a single button (OK unless given) that runs the listener.
     */
    @JvmStatic
    @JvmOverloads
    fun buildSimpleConfirmDialog(
        context: Context,
        title: Int,
        msg: Int,
        positive: Int = R.string.dialog_ok,
        listener: DialogInterface.OnClickListener? = null
    ): Dialog {
        // Both ids are resolved to text first, so the same empty-title check applies as in the
        // text version.
        return buildSimpleConfirmDialog(context, context.getString(title), context.getString(msg), positive, listener)
    }

    @JvmStatic
    fun buildSimpleProgressDialog(context: Context): Dialog {
        // Defaults to the saving text, cancelable, with no cancel listener.
        return buildSimpleProgressDialog(context, R.string.dialog_saving, true)
    }

    @JvmStatic
    fun buildSimpleProgressDialog(context: Context, loadingText: Int, cancelable: Boolean): Dialog {
        return buildSimpleProgressDialog(context, loadingText, cancelable, null)
    }

    @JvmStatic
    fun buildSimpleProgressDialog(context: Context, loadingText: Int, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): Dialog {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
        val loadingTextView = contentView.findViewById<TextView>(R.id.dialog_progress_message)
        // Throws if dialog_progress has no TextView with that id.
        loadingTextView!!.setText(loadingText)
        // This builder skips buildBaseDialog, so cancelability comes only from the parameter.
        val builder = MaterialAlertDialogBuilder(context)
                .setCancelable(cancelable)
                .setView(contentView)

        // The listener runs when the dialog is cancelled, for example by back press while
        // cancelable is true.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener)
        }

        return builder.create()
    }

    /**
     * Delegates with a fixed input type and range; the callback receives the entered text.
     */
    @JvmStatic
    fun buildSimpleInputDialog(
        context: Context,
        title: String?,
        message: String?,
        hint: CharSequence?,
        preinput: String?,
        callback: MaterialDialog.InputCallback
    ): Dialog {
        // text input type, minimum length 0, no maximum length
        return createInputDialog(context, title, message, hint, preinput, 1, 0, -1, callback)
    }

    @JvmStatic
    fun buildSimpleAlertDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        listener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnClickListener?
    ): Dialog {
        // R.string.dialog_ok and dialog_cancel are Ints, so this resolves to the id-label overload
        // at 271 rather than the text-label one at 230.
        return buildSimpleAlertDialog(context, title, msg, R.string.dialog_ok, R.string.dialog_cancel, listener, cancelListener)
    }

    /**
     * The title by string id, the message as text.
     */
    @JvmStatic
    fun buildSimpleAlertDialog(
        context: Context,
        title: Int,
        msg: CharSequence,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        // After resolving the title id, this goes to the four-argument text version at 250, which
        // has fixed OK/Cancel buttons and a no-op cancel.
        return buildSimpleAlertDialog(context, context.getString(title), msg, listener)
    }

    /**
     * Buttons labelled with the given texts; a null listener just closes the dialog.
     */
    @JvmStatic
    @JvmOverloads
    fun buildSimpleAlertDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        positive: CharSequence,
        negative: CharSequence,
        listener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnClickListener? = null
    ): Dialog {
        val builder = buildBaseDialog(context)
                .setMessage(msg)
                .setPositiveButton(positive, listener ?: ThreeArgAlertDefaultNoOpListener)
                .setNegativeButton(negative, cancelListener ?: ThreeArgAlertCancelNoOpListener)
        // Passing "" as the title produces a dialog with a message but no title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        return builder.create()
    }

    @JvmStatic
    fun buildSimpleAlertDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        // Only the positive listener is taken from the caller; Cancel always uses
        // TextAlertCancelNoOpListener.
        val onClickListener = listener ?: TextAlertDefaultNoOpListener

        val builder = buildBaseDialog(context)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, onClickListener)
                .setNegativeButton(R.string.dialog_cancel, TextAlertCancelNoOpListener)

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }

        return builder.create()
    }

    @JvmStatic
    fun buildSimpleAlertDialog(
        context: Context,
        title: CharSequence,
        msg: CharSequence,
        positive: Int,
        negative: Int,
        listener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnClickListener?
    ): Dialog {
        val onClickListener = listener ?: ThreeArgAlertDefaultNoOpListener
        val cancelListener2 = cancelListener ?: ThreeArgAlertCancelNoOpListener

        val builder = buildBaseDialog(context)
                .setMessage(msg)
                .setPositiveButton(positive, onClickListener)
                .setNegativeButton(negative, cancelListener2)

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }

        return builder.create()
    }

    /**
     * Input of the given type, between minLength and maxLength characters (null: no limit).
     */
    @JvmStatic
    fun buildSimpleInputDialog(
        context: Context,
        title: String?,
        message: String?,
        hint: CharSequence?,
        preinput: String?,
        inputType: Int,
        minLength: Int?,
        maxLength: Int?,
        callback: MaterialDialog.InputCallback
    ): Dialog {
        // Null limits become 0 and -1. For example, minLength null and maxLength 20 gives
        // inputRange(0, 20), while both null give (0, -1), which means no maximum.
        return createInputDialog(context, title, message, hint, preinput, inputType, minLength ?: 0, maxLength ?: -1, callback)
    }

    private fun createInputDialog(
        context: Context,
        title: String?,
        message: String?,
        hint: CharSequence?,
        preinput: CharSequence?,
        customView: Int,
        positiveText: Int,
        negativeText: Int,
        callback: MaterialDialog.InputCallback
    ): Dialog {
        // The parameters customView, positiveText and negativeText carry the input type, the
        // minimum length and the maximum length, passed to inputType and inputRange. The true
        // passed to input allows empty input. The theme is dark or light depending on
        // ThemeHelper.isUsingDarkTheme.
        val builder = MaterialDialog.Builder(context)
                .inputType(customView)
                .input(hint, preinput, true, callback)
                .inputRange(positiveText, negativeText)
                .theme(if (ThemeHelper.isUsingDarkTheme(context)) Theme.DARK else Theme.LIGHT)

        // TextUtils.isEmpty is true for null, so the !! below runs only on non-null, non-empty
        // text.
        if (!TextUtils.isEmpty(title)) {
            builder.title(title!!)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message!!)
        }

        return builder.build()
    }

    @JvmStatic
    fun buildSingleChoiceListDialog(
        context: Context,
        title: Int,
        items: Array<CharSequence>,
        selectedIndex: Int,
        callback: DialogInterface.OnClickListener
    ): Dialog {
        // selectedIndex marks the initially checked item. The callback receives the tapped item's
        // index as which, and the dialog has no buttons of its own.
        val builder = buildBaseDialog(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, callback)

        return builder.create()
    }
}

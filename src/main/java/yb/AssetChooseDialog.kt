/*
 * Shows a list dialog of the logged-in user's asset accounts and passes the tapped account, or
 * null, to the listener set beforehand. Each call to show reads the accounts again. It builds the
 * dialog through FloatDialogs so it can appear as a floating window, and keeps it so dismiss can
 * close it.
 */
package yb

import android.app.AlertDialog
import android.content.Context
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.auto.floatview.FloatDialogs
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.model.AssetAccount

/** Picks one of the user's asset accounts; with [canChooseNull] the first row picks none. */
class AssetChooseDialog(
    private val context: Context,
    private val isFloatWindow: Boolean = false
) {
    var canChooseNull = false
    private var listener: ((AssetChooseDialog, AssetAccount?) -> Unit)? = null
    private var dialog: AlertDialog? = null

    fun setOnChooseAssetListener(listener: (AssetChooseDialog, AssetAccount?) -> Unit) {
        this.listener = listener
    }

    fun show() {
        val assets = AssetAccountDbHelper().listAll(AccountManager.getInstance().loginUserID, 0, false, -1, -1)
        val names = ArrayList<String>()
        // With canChooseNull the extra row takes index 0, which shifts every account's row down by
        // one.
        if (canChooseNull) names.add("不选择账户")
        // An account with no name still gets an empty row, so row positions stay aligned with
        // assets.
        assets.forEach { names.add(it.name ?: "") }
        val built = FloatDialogs.builder(context)
            .setTitle("选择账户")
            .setItems(names.toTypedArray()) { _, which ->
                val asset = if (canChooseNull) assets.getOrNull(which - 1) else assets.getOrNull(which)
                listener?.invoke(this, asset)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // Kept only so dismiss can reach the dialog; a second show replaces it.
        dialog = built
        FloatDialogs.show(built, isFloatWindow)
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/*
 * Lets the floating card open BillFlagDialog with a plain Kotlin callback instead of implementing
 * the dialog's Listener itself.
 */
package pd

import android.content.Context
import flag.BillFlagDialog

/** The floating card's way into [BillFlagDialog]. */
object BillFlagHelper {

    /**
     * True when any flag bit is set.
     */
    @JvmStatic
    fun hasFlags(flags: Int): Boolean = flags != 0

    @JvmStatic
    fun showChooseDialog(
        context: Context, flags: Int, singleChoice: Boolean, billType: Int,
        onChanged: (Int) -> Unit, isFloatWindow: Boolean
    ) {
        // Only flag changes reach onChanged. Closing the dialog is ignored.
        BillFlagDialog.showChooseDialog(context, flags, singleChoice, billType, object : BillFlagDialog.Listener {
            override fun onFlagChanged(flag: Int) = onChanged(flag)
            override fun onClosed() {}
        }, isFloatWindow)
    }
}

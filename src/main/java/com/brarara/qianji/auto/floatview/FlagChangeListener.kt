/*
 * Copies the flag chosen in the bill flag dialog onto the view and redraws its flag icon; closing
 * the dialog does nothing.
 */
package com.brarara.qianji.auto.floatview

import flag.BillFlagDialog

internal class FlagChangeListener(private val view: AutoBillFloatingView) : BillFlagDialog.Listener {
    override fun onClosed() {}

    override fun onFlagChanged(flag: Int) {
        view.billFlags = flag
        view.updateBillFlagIcon()
    }
}

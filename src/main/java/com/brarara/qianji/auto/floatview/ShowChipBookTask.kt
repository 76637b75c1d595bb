/*
 * Shows the book chip and updates its label only when more than one book exists; with 0 or 1 books
 * the chip's visibility is left as it is.
 */
package com.brarara.qianji.auto.floatview

import android.view.View

internal class ShowChipBookTask(private val count: Int, private val view: AutoBillFloatingView) {
    fun run() {
        if (count > 1) {
            view.chipBook.visibility = View.VISIBLE
            view.updateBookChip()
        }
    }
}

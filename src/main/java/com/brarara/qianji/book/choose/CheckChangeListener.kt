/*
 * Watches a book row's checkbox. Checking a book that VipPermissions.checkBookExpired reports as
 * expired is undone at once; every other change goes to the optional callback.
 */
package com.brarara.qianji.book.choose

import android.widget.CompoundButton
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.ui.user.vip.VipPermissions

class CheckChangeListener : CompoundButton.OnCheckedChangeListener {

    private val book: Book
    private val callback: BookViewHolder.Companion.CheckChangeCallback?

    constructor(book: Book, callback: BookViewHolder.Companion.CheckChangeCallback?) {
        this.book = book
        this.callback = callback
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (isChecked && VipPermissions.checkBookExpired(book)) {
            // Unchecking fires this listener again with false, which takes the else branch, so the
            // callback receives only the false state.
            button!!.isChecked = false
        } else {
            callback?.onCheckChanged(button = button!!, book = book, isChecked = isChecked)
        }
    }

}

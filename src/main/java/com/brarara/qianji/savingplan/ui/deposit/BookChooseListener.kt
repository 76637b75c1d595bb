/*
 * Saves the book chosen in the book picker on the activity, redraws its name and returns true to
 * the picker.
 */
package com.brarara.qianji.savingplan.ui.deposit

import com.brarara.qianji.data.model.Book
import bookpicker.BookPicker

class BookChooseListener(val act: SavingPlanDepositAct) : BookPicker.OnBookChosenListener {
    override fun onChoose(book: Book): Boolean {
        act.book = book
        act.refreshBook()
        return true
    }
}

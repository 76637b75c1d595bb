/*
 * Shows a BookChooseDialog over the activity and forwards its choice to the listener.
 */
package bookpicker

import androidx.fragment.app.FragmentActivity
import com.brarara.qianji.book.choose.BookChooseAdapter
import com.brarara.qianji.book.choose.BookChooseDialog
import com.brarara.qianji.data.model.Book

/**
 * Opens the book choosing sheet over an activity and hands the chosen book to the listener.
 * includeAll, bookType and allowExpired are the sheet's; selectedIds are the books already
 * chosen by the caller.
 */
class BookPickerDialog(
    private val activity: FragmentActivity,
    private val includeAll: Boolean,
    private val bookType: Int,
    private val allowExpired: Boolean,
    private val selectedIds: List<Long>?,
    private val listener: BookPicker.OnBookChosenListener?
) {

    fun show() {
        // includeAll, bookType and allowExpired go straight to the dialog.
        BookChooseDialog(includeAll, bookType, allowExpired, object : BookChooseAdapter.ChooseCallback {
            override fun onChoose(book: Book) {
                listener?.onChoose(book)
            }
        }).show(activity.supportFragmentManager, "book_picker")
    }
}

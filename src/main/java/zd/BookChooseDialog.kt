/*
 * Lists the user's books in a dialog and hands the tapped Book to an OnChooseListener, whose
 * return value decides whether the dialog closes. show reads and filters the books once. The same
 * filtered list backs both the row labels and the click lookup, so a row position always names the
 * book it shows.
 */
package zd

import android.content.Context
import com.brarara.qianji.auto.floatview.FloatDialogs
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.data.model.Book

object BookChooser {
    interface OnChooseListener {
        /** Returns whether the dialog may close. */
        fun onChoose(book: Book): Boolean
    }
}

/**
 * Lists the user's books ([bookType] is the visibility the book list is read with, -1 for all;
 * expired shared books only with [allowExpired]); the books in [selectedIds] are marked.
 */
class BookChooseDialog(
    private val context: Context,
    private val includeAll: Boolean,
    private val bookType: Int,
    private val allowExpired: Boolean,
    private val selectedIds: List<Long>?,
    private val listener: BookChooser.OnChooseListener,
    private val title: String?,
    private val isFloatWindow: Boolean
) {
    fun show() {
        // Filtering happens before the names are built, so index i of names and of books refers to
        // the same book.
        val books = BookManager.getInstance().getAllBooks(false, bookType).filter { allowExpired || !it.isExpired }
        // A book is marked when its bookId is in selectedIds; a null selectedIds marks nothing.
        val names = books.map { (if (selectedIds?.contains(it.bookId) == true) "✓ " else "") + it.name }
        val dialog = FloatDialogs.builder(context)
            .setTitle(title ?: "选择账本")
            .setItems(names.toTypedArray(), null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        FloatDialogs.show(dialog, isFloatWindow)
        // Attached after FloatDialogs.show, once the dialog's list view exists; if listView is
        // null, taps are not handled.
        dialog.listView?.setOnItemClickListener { _, _, position, _ ->
            if (listener.onChoose(books[position])) dialog.dismiss()
        }
    }
}

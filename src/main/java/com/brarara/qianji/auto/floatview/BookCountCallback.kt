/*
 * Bridges a book-loading callback into a coroutine. It resumes with the size of getAllBooks(false,
 * 1) when loading succeeded, and with 0 otherwise.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.book.manager.BookManager
import app.net.callback.ResultCallback as Callback
import kotlinx.coroutines.CancellableContinuation

internal class BookCountCallback(private val continuation: CancellableContinuation<Int>) : Callback<Boolean> {
    override fun apply(loaded: Boolean) {
        var books = 0
        if (loaded) {
            books = BookManager.getInstance().getAllBooks(false, 1).size
        }
        // apply must run at most once, because a second resume throws. If the continuation was
        // already cancelled, the count is dropped.
        continuation.resume(books, IgnoreErrorAction)
    }

}

/*
 * Counts the books synchronously and passes the number to the callback on the calling thread; any
 * error counts as 0.
 */
package jd

import com.brarara.qianji.book.manager.BookManager

/** Reads the book list the floating card chooses from and reports how many books there are. */
object AutoBillInitializer {
    @JvmStatic
    fun init(callback: (Int) -> Unit) {
        val count = try {
            BookManager.getInstance().getAllBooks(false, 1).size
        } catch (e: Exception) {
            0
        }
        callback(count)
    }
}

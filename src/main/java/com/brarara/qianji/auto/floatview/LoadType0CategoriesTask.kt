/*
 * Reads the type 0 categories of the logged-in user's current book from the category database. The
 * read blocks, so SetupPagerTask calls it inside Dispatchers.IO.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.data.db.dbhelper.CategoryDbHelper
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.app.account.AccountManager

internal class LoadType0CategoriesTask(
    private val dbHelper: CategoryDbHelper,
    private val view: AutoBillFloatingView
) {
    fun run(): List<Category> {
        val userID = AccountManager.getInstance().loginUserID
        val bookID = view.currentBook.bookId
        return dbHelper.getByType(userID, bookID, 0, false, true)
    }
}

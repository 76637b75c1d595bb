/*
 * Fetches the current book's category list from the server through Volley and parses the JSON
 * reply. On success it saves the list locally, records the refresh time and asks the view for a
 * forced refresh. Any network or parse failure is printed and swallowed, so the view keeps its
 * stored categories.
 */
package com.brarara.qianji.auto.floatview

import com.android.volley.toolbox.RequestFuture
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl
import com.brarara.qianji.data.db.dbhelper.CategoryDbHelper
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.category.api.CategoryApi
import com.brarara.qianji.category.api.CategoryListParser
import com.brarara.qianji.app.account.AccountManager
import app.volley.VolleyManager
import java.io.StringReader

internal class SyncCategoriesTask(private val view: AutoBillFloatingView) {
    suspend fun run() {
        try {
            val queue = VolleyManager.getRequestQueue()
            val future = RequestFuture.newFuture<String>()
            val userID = AccountManager.getInstance().loginUserID
            val bookID = view.currentBook.bookId
            // setRequest ties the future to the queued request, so cancelling the future also
            // cancels the request. The same -1 is passed here, to saveList and to
            // recordCategoryRefreshTime.
            future.setRequest(queue.add(CategoryApi().syncList(future, userID, bookID, -1)))
            // get() blocks the calling thread with no timeout until a reply or an error arrives.
            // Errors surface as exceptions and end in the catch below.
            val response = future.get()
            val element =
                JsonParser.parseReader(JsonReader(StringReader(response)))
                    .asJsonObject
            val result = CategoryListParser().parse(element)
            if (result.isSuccess) {
                // A failed parse or a null list is skipped, leaving the stored categories and the
                // pager unchanged.
                val list = result.data as List<Category>?
                if (list != null) {
                    CategoryDbHelper().saveList(userID, bookID, -1, list)
                    CateInitPresenterImpl.recordCategoryRefreshTime(-1, bookID)
                    // The refresh happens only after the list is saved and the refresh time is
                    // recorded, so the rebuild reads the new rows.
                    view.refreshAsync(true)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

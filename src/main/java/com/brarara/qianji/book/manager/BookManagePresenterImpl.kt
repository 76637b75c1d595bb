/*
 * Loads the book list for a view in two stages: a background thread reads the locally stored
 * books, a handler brings them back, and the view gets them at once before a server request
 * refreshes them when needed. The server result is saved through BookManager, and the refresh time
 * is recorded under refreshKey. The stored list is then reread, so the view and BookAssetCache get
 * the same filtered list. Two broadcasts registered at construction trigger reloads without
 * forcing a request, and listMode is passed to every read, save and request.
 */
package com.brarara.qianji.book.manager

import android.content.Intent
import android.os.Message
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.base.receiver.BaseActionReceiver
import app.net.RequestListener
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.bill.add.BookAssetCache
import com.brarara.qianji.book.api.BookApi
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.mvp.BasePX

class BookManagePresenterImpl(view: BookListView, private val includeHidden: Boolean, private val listMode: Int) : BasePX<BookListView>(view), BookListPresenter {

    companion object {
        const val MSG_DB_FINISHED = 17

        /**
         * Turns MSG_DB_FINISHED messages back into dispatchList calls, reading the book list from
         * obj and the request flag from arg1 == 1.
         */
        class PresenterHandler(t: BookManagePresenterImpl) : WeakHandler<BookManagePresenterImpl>(t) {
            override fun onMessage(msg: Message) {
                if (msg.what == BookManagePresenterImpl.MSG_DB_FINISHED) {
                    ref.dispatchList(msg.obj as List<Book>, msg.arg1 == 1)
                }
            }
        }

    }

    private val handler: PresenterHandler = PresenterHandler(this)

    init {
        registerReceiver(object : BaseActionReceiver() {
            override fun handleAction(intent: Intent) {
                when (intent.action) {
                    "com.free2017.broadcastbook.submit" -> {
                        loadList(false)
                    }
                    "book.visiblechange" -> {
                        // Visibility changes reload only in listMode 1; the submit broadcast
                        // reloads in every mode.
                        if (listMode == 1) loadList(false)
                    }
                }
            }

        }, "com.free2017.broadcastbook.submit"
                , "book.visiblechange")
    }

    /**
     * Keeps separate refresh timestamps for listMode 1 and for all other modes.
     */
    private val refreshKey: String
        get() {
            return "book_list_refresh_" + if (listMode == 1) 1 else 0
        }

    private fun requestBooks() {
        // Assigned in onExecuteRequest and read in onFinish; it stays null when the response is
        // missing or unsuccessful, so the view then receives null.
        var books: List<Book>? = null
        val request = BookApi().list(AccountManager.getInstance().loginUserID, listMode, object : RequestListener<ListResponse<Book>>() {
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                val v = view ?: return
                v.onGetList(null, true)
            }

            override fun onExecuteRequest(response: ListResponse<Book>?) {
                super.onExecuteRequest(response)
                if (response == null || !response.isSuccess) {
                    return
                }
                // Stores the server list first and then rereads it, so the view gets the filtered
                // local list rather than the raw response data.
                BookManager.getInstance().saveBooks(response.data, listMode)
                AppHelper.recordTimeUser(refreshKey)

                books = BookManager.getInstance().getAllBooks(includeHidden, listMode)
                BookAssetCache.INSTANCE.replaceBookList(books!!)
            }

            override fun onFinish(response: ListResponse<Book>?) {
                super.onFinish(response)
                val v = view ?: return
                v.onGetList(books, true)
            }
        })
        addRequest(request)
    }

    override fun loadList(forceToRequest: Boolean) {
        ThreadUtils.runInBackground(Runnable { 
            // Reads local storage off the calling thread; the result reaches the view only through
            // the handler.
            val books = BookManager.getInstance().getAllBooks(includeHidden, listMode)

            val msg = handler.obtainMessage()
            msg.what = MSG_DB_FINISHED
            msg.obj = books
            // arg1 == 1 tells the handler to also request the list from the server
            msg.arg1 = if (forceToRequest || books.isNullOrEmpty() || AppHelper.timeoutUser(refreshKey, 43200000L)) 1 else 0
            // For example, not forced, three local books and no refresh timeout give arg1 0 and no
            // request, while an empty or null local list always gives 1.
            msg.sendToTarget()
        })
    }

    private fun dispatchList(books: List<Book>, doRequest: Boolean) {
        // The second argument is true only when no server request follows, which matches the true
        // passed after the request in requestBooks.
        view?.onGetList(books, !doRequest)
        if (doRequest) requestBooks()
    }

}

/*
 * Shows the bills of one category within a date range, giving the view the locally stored bills
 * first and then fetching from the server when needed. refresh stores the category and filter,
 * then either asks the server directly or reads the local repository on a worker thread and posts
 * the result through MessageHandler to onBillsLoaded. onBillsLoaded hands the local list to the
 * view and calls loadBills when that list is empty or its cache time has run out. A successful
 * server reply is saved to the repository and its time recorded under the key from buildCacheKey.
 */
package com.brarara.qianji.statistics.category

import android.os.Message
import com.android.volley.Request
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.ui.dialog.CollectionUtils
import app.net.RequestListener
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.mvp.BasePX

class CategoryStatPresenterImpl(view: CategoryStatView) : BasePX<CategoryStatView?>(view), CategoryStatPresenter {
    companion object {
        const val MSG_LOAD_FINISH = 273
        /**
         * Holds the presenter weakly, so a message that arrives after the presenter is gone is
         * dropped by the null-safe call below.
         */
        class MessageHandler(ref: CategoryStatPresenterImpl) : WeakHandler<CategoryStatPresenterImpl?>(ref) {
            override fun onMessage(msg: Message) {
                val what = msg.what
                if (what == MSG_LOAD_FINISH) {
                    // Unchecked cast that relies on refresh putting the repository's list in obj
                    // for this message code.
                    var list = msg.obj as List<Bill>
                    ref?.onBillsLoaded(list)
                }
            }
        }
    }

    /**
     * Both lateinit fields are set by refresh, and loadBills and buildCacheKey read them, so
     * refresh must run before either.
     */
    private lateinit var dateFilter: DateFilter
    private lateinit var categry: Category
    private val messageHandler = MessageHandler(this)

    private fun onBillsLoaded(list: List<Bill>?) {
        //是否要求刷新数据
        var needRefresh = CollectionUtils.isEmpty(list) || AppHelper.timeoutUser(buildCacheKey(), 2 * 60 * 60 * 1000L)
        view?.onGetData(list, !needRefresh)
        if (needRefresh) {
            loadBills()
        }
    }

    private fun loadBills() {
        var requestListener = object : RequestListener<ListResponse<Bill>>() {
            override fun onFinish(bean: ListResponse<Bill>) {
                super.onFinish(bean)
                var list = bean.data
                view?.onGetData(list, true)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                view?.onGetData(null, true)
            }

            // Only a successful reply is stored and timestamped, so after a failure the recorded
            // time stays as it was.
            override fun onExecuteRequest(response: ListResponse<Bill>?) {
                super.onExecuteRequest(response)
                if (response?.isSuccess == true) {
                    BillRepository().saveList(response?.data, false)
                    AppHelper.recordTimeUser(buildCacheKey())
                }
            }
        }
        // The API call builds a request; its reply reaches the view through requestListener.
        var request: Request<*>? = null
        // Parent categories and ordinary categories go to different BillApi calls, which take the
        // same filter, category id and listener.
        if (categry?.isParentCategory == true) {
            request = BillApi().listbyParentCate(dateFilter, categry.id, requestListener)
        } else {
            request = BillApi().listbycate(dateFilter, categry.id, requestListener)
        }
        runRequest(request)
    }

    override fun refresh(cate: Category, dateFilter: DateFilter, sync: Boolean) {
        this.dateFilter = dateFilter
        this.categry = cate
        if (sync) {
            loadBills()
        } else {
            // The local read runs off the calling thread, and its result goes back through
            // messageHandler rather than reaching the view from the worker.
            ThreadUtils.execute(object : Runnable {
                override fun run() {
                    var list = BillRepository().listByCategory(AccountManager.getInstance().loginUserID, BookManager.getInstance().currentBookId, cate, dateFilter, true)
                    val message = messageHandler.obtainMessage()
                    message.what = MSG_LOAD_FINISH
                    message.obj = list
                    message.sendToTarget()
                }
            })
        }
    }

    private fun buildCacheKey(): String {
        // With category id 5 the key is "refresh_list_5:" followed by the filter's value, so each
        // category and date range keeps its own timestamp.
        return StringBuilder().append("refresh_list_").append(categry.id).append(':').append(dateFilter?.value).toString()
    }
}

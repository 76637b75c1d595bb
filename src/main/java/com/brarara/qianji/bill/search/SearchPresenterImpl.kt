/*
 * Runs bill searches for the search screen, against either the local BillRepository or the server.
 * A local search runs on a background thread and returns its result as a SearchHandler message,
 * which reaches the view only while the handler's ref is non-null. A server search is registered
 * through addSubscription, writes successful pages into a new BillRepository and reports its
 * result to the view in onFinish.
 */
package com.brarara.qianji.bill.search

import android.os.Message
import app.net.RequestListener
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.filter.filters.BillTypeFilter
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.filter.filters.MoneyFilter
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.data.bill.BillRepository

class SearchPresenterImpl(view: BillSearchView) : BaseBillPresenter<BillSearchView>(view), BillSearchPresenter {

    private class SearchHandler(view: BillSearchView?) : WeakHandler<BillSearchView?>(view) {

        companion object {
            const val MSG_SEARCH_LOCAL = 1
            const val MSG_SEARCH_SERVER_DEBUG = 2
        }

        /**
         * When ref is null the result is discarded; the cast of obj to List<Bill> is unchecked.
         */
        override fun onMessage(msg: Message) {
            if (ref != null) {
                when (msg.what) {
                    MSG_SEARCH_LOCAL ->
                        ref!!.onGetListFromLocal(msg.obj as List<Bill>)
                    MSG_SEARCH_SERVER_DEBUG ->
                        ref!!.onGetListFromServer(msg.obj as List<Bill>, false, true)
                }
            }
        }

    }

    private var handler: SearchHandler = SearchHandler(view)
    private var billDaoHelper: BillRepository =
        BillRepository()

    /**
     * The query runs inside the background Runnable, including the reads of bookFilter.first,
     * typeFilter.getValue() and the login user ID, and its result returns to the view as an
     * MSG_SEARCH_LOCAL message rather than as a direct call.
     */
    override fun searchLocal(keyword: String, bookFilter: BookFilter, dateFilter: DateFilter, typeFilter: BillTypeFilter, moneyFilter: MoneyFilter?) {
        ThreadUtils.runInBackground(object : Runnable {
            override fun run() {
                val list = billDaoHelper.search(
                        bookFilter.first,
                        AccountManager.getInstance().getLoginUserID(),
                        keyword,
                        dateFilter,
                        typeFilter.getValue(),
                        moneyFilter)
                val msg = handler.obtainMessage()
                msg.what = SearchHandler.MSG_SEARCH_LOCAL
                msg.obj = list
                msg.sendToTarget()
            }
        })
    }

    override fun searchServer(refresh: Boolean, keyword: String, bookFilter: BookFilter, dateFilter: DateFilter, typeFilter: BillTypeFilter, moneyFilter: MoneyFilter?, fromId: Long) {
        // Without a login, no request is made and the view gets no callback at all.
        if (!AccountManager.getInstance().isLogin()) {
            return
        }

        val listener: RequestListener<ListResponse<Bill>> =
            object : RequestListener<ListResponse<Bill>>() {
                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    // On error the view gets a null list with hasMore true and the caller's
                    // refresh flag unchanged.
                    view!!.onGetListFromServer(null, true, refresh)
                }

                override fun onExecuteRequest(response: ListResponse<Bill>?) {
                    super.onExecuteRequest(response)
                    // Only successful responses are written to the repository, and the false flag
                    // is passed unchanged to saveList.
                    if (response!!.isSuccess()) {
                        BillRepository().saveList(response.data, false)
                    }
                }

                override fun onFinish(t: ListResponse<Bill>?) {
                    super.onFinish(t)
                    // Unlike onError, this passes the server's hasmore() value; t!! requires a
                    // non-null response at this point.
                    view!!.onGetListFromServer(t!!.data, t.hasmore(), refresh)
                }
            }
        addSubscription(BillApi().search(bookFilter, dateFilter, typeFilter, moneyFilter, keyword, fromId, listener))
    }

}

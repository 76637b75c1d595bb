/*
 * Loads the budget list for a date filter, using the local BudgetCache when it is fresh and
 * otherwise fetching from the server and saving the result back. Cache reads and stat
 * recalculation run on background threads and report to the presenter through ResultHandler
 * messages, which forward the results to the view. loadList must run before any server request,
 * because it sets dateFilter, which requestBudgetList reads. After a server fetch the presenter
 * stores the budgets, stamps the refresh time for that filter and broadcasts a budget change for
 * the filter's year and month.
 */
package com.brarara.qianji.budget

import android.os.Message
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.net.RequestListener
import app.ui.dialog.CollectionUtils
import com.brarara.arc.http.response.ValueResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.budget.api.BudgetApi
import com.brarara.qianji.budget.api.BudgetListData as BudgetStat
import com.brarara.qianji.data.bill.BudgetCache
import com.brarara.qianji.data.model.Budget
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.mvp.BasePX

class BudgetManagePresenterImpl internal constructor(view: BudgetView) :
    BasePX<BudgetView>(view),
    BudgetPresenter {

    companion object {
        /**
         * Message codes that let ResultHandler tell a finished list load from a finished stat
         * refresh.
         */
        const val MSG_LOAD_FINISHED = 17
        const val MSG_REFRESH_STAT_FINISHED = 18

        /**
         * For a list load, arg1 holds the refresh flag set in loadList, where 1 means the server
         * should be asked.
         */
        class ResultHandler(ref: BudgetManagePresenterImpl) : WeakHandler<BudgetManagePresenterImpl>(ref) {
            override fun onMessage(msg: Message) {
                if (msg.what == MSG_LOAD_FINISHED) {
                    val budgetList = msg.obj as BudgetStat
                    ref.handleListResult(budgetList, msg.arg1 == 1)
                } else if (msg.what == MSG_REFRESH_STAT_FINISHED) {
                    val budgetList = msg.obj as BudgetStat
                    ref.view?.onRefreshStat(budgetList)
                }
            }
        }
    }

    /**
     * Set by loadList; requestBudgetList reads it, so a lateinit access error occurs if a request
     * is made before the first loadList call.
     */
    private lateinit var dateFilter: DateFilter
    private val handler: ResultHandler = ResultHandler(this)

    /**
     * Builds a per-filter key for the user-level refresh timestamp, so each distinct filter string
     * has its own 24-hour window.
     */
    private fun buildCacheKey(filter: DateFilter): String {
        return "budget_list_refreshv2_" + filter.toString()
    }

    override fun loadList(filter: DateFilter, forceReload: Boolean) {
        dateFilter = filter
        if (forceReload) {
            requestBudgetList()
        } else {
            ThreadUtils.runInBackground {
                val cache = BudgetCache()
                val data = cache.listByMonth(AccountManager.getInstance().loginUserID,
                        BookManager.getInstance().currentBookId,
                        filter,
                        true,
                        true)

                // Fetch from the server when the cached list is empty or stale
                var refreshFromServer = CollectionUtils.isEmpty(data.budgets)
                        || AppHelper.timeoutUser(buildCacheKey(filter), 24 * 60 * 60 * 1000)

                // The flag goes in arg1 because a Message has only int and object slots; the
                // 24-hour window is 86,400,000 ms.
                val msg = handler.obtainMessage()
                msg.obj = data
                msg.what = MSG_LOAD_FINISHED
                msg.arg1 = if (refreshFromServer) 1 else 0
                msg.sendToTarget()
            }
        }
    }

    /**
     * Recomputes statistics for the given budgets off the main thread and passes the result to the
     * view through MSG_REFRESH_STAT_FINISHED.
     */
    override fun refreshBudgetStat(budgets: List<Budget>, filter: DateFilter) {
        ThreadUtils.runInBackground {
            val newData = BudgetCache().refreshBudgetStat(
                    AccountManager.getInstance().loginUserID,
                    budgets,
                    BookManager.getInstance().currentBookId,
                    filter)
            val msg = handler.obtainMessage()
            msg.what = MSG_REFRESH_STAT_FINISHED
            msg.obj = newData
            msg.sendToTarget()
        }
    }

    /**
     * fromCache receives the refresh flag. When it is 1, the view gets false as its second
     * argument and a server request follows. When it is 0, the view gets true and the cached list
     * stands.
     */
    private fun handleListResult(budgetList: BudgetStat, fromCache: Boolean) {
        view?.onGetList(budgetList, !fromCache)
        if (!fromCache) {
            return;
        }

        requestBudgetList()
    }

    private fun requestBudgetList() {
        // Snapshot of the filter, so the save and the broadcast use the month that was requested
        // even if a later loadList replaces dateFilter before the response arrives.
        val requestFilter = DateFilter.copy(dateFilter)
        val listener = object : RequestListener<ValueResponse<BudgetStat>>() {
            override fun onError(errno: Int, error: String) {
                super.onError(errno, error)
                view?.onGetList(null, true)
            }

            override fun onExecuteRequest(response: ValueResponse<BudgetStat>?) {
                super.onExecuteRequest(response)
                // Only successful responses are saved, which also stamps the refresh time, so a
                // failure leaves the cache marked stale for the next load.
                if (response != null && response.isSuccess) {
                    saveBudgets(response.data.budgets, requestFilter)
                }
            }

            override fun onFinish(response: ValueResponse<BudgetStat>?) {
                super.onFinish(response)
                view?.onGetList(response!!.data, true)

                // Broadcast after each finished request, using the snapshot's year and month.
                BroadcastSender.sendBudgetChanged(requestFilter.year, requestFilter.month)
            }
        }

        val request = BudgetApi().list(AccountManager.getInstance().loginUserID,
                BookManager.getInstance().currentBookId,
                dateFilter,
                listener)
        runRequest(request)
    }

    /**
     * Writes the month's budgets to the cache and records the refresh time under the same key that
     * loadList checks, which restarts its 24-hour window.
     */
    private fun saveBudgets(budgets: List<Budget>, dateFilter: DateFilter) {
        BudgetCache().saveMonthBudgets(
                AccountManager.getInstance().loginUserID,
                BookManager.getInstance().currentBookId,
                dateFilter,
                budgets)
        AppHelper.recordTimeUser(buildCacheKey(dateFilter))
    }
}

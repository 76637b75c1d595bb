/*
 * Loads the bills of one pack from the server page by page and passes them to the view.
 * startRefresh either reloads from page zero or reads the bills already saved for the pack. It
 * posts those bills through RefreshHandler, which calls onBillsLoaded to show them and to start a
 * network reload when the local list is empty or older than twelve hours. Successful responses are
 * saved to BillRepository, and onFinish increments pageIndex so the next load-more asks for the
 * following page. Subclasses supply the request type and the key used to record refresh time.
 */
package com.brarara.qianji.repeat.billlist

import android.os.Message
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.model.Bill
import app.base.core.thread.WeakHandler
import app.net.RequestListener
import app.ui.dialog.CollectionUtils

/**
 * Presenter for the bill list of a pack.
 */
abstract class BasePackBillListPresenterImpl(view: BillListView, private val packId: Long) : BaseBillPresenter<BillListView>(view), BillListPresenter {
    /**
     * Zero-based page sent with each request. reload sets it to 0 and onFinish increments it, so a
     * refresh asks for page 0 and a load-more right after it asks for page 1.
     */
    private var pageIndex: Int = 0
    private val handler: RefreshHandler = RefreshHandler(this)

    /**
     * Type passed to the pack bill list request.
     *
     * @return
     */
    protected abstract val packType: String

    /**
     * Key of checking timeout.
     *
     * @return
     */
    protected abstract val timeKey: String

    /**
     * Load bills from network.
     *
     * @param isRefresh true if loading first. false if loading more.
     */
    private fun loadBills(isRefresh: Boolean) {
        val listener = object : RequestListener<ListResponse<Bill>>() {

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)

                if (view != null) {
                    view!!.onGetData(null, true, isRefresh, true)
                }
            }

            override fun onExecuteRequest(response: ListResponse<Bill>?) {
                super.onExecuteRequest(response)

                if (response != null && response.isSuccess) {
                    val repo = BillRepository()
                    repo.saveList(response.data, false)

                    // Only a first-page load records the time, so loading more pages does not push
                    // back the twelve-hour timeout checked in startRefresh.
                    if (isRefresh) AppHelper.recordTimeUser(timeKey)
                }
            }

            override fun onFinish(response: ListResponse<Bill>?) {
                super.onFinish(response)

                pageIndex++

                if (view != null) {
                    view!!.onGetData(response!!.data, true, isRefresh, true)
                }
            }
        }

        val apiCall = BillApi().listByPack(AccountManager.getInstance().loginUserID, packId, pageIndex, packType, listener)
        addRequest(apiCall)
    }

    /**
     * Reload data.
     */
    private fun reload() {
        pageIndex = 0
        loadBills(true)
    }

    override fun startLoadMore() {
        loadBills(false)
    }

    override fun startRefresh(reset: Boolean, netOnly: Boolean) {
        if (reset) {
            reload()
        } else {
            val repo = BillRepository()
            val bills = repo.listByPackId(AccountManager.getInstance().loginUserID, packId)
            // 43200000 ms = 12 hours
            val load2Net = if (!netOnly && (CollectionUtils.isEmpty(bills) || AppHelper.timeoutUser(timeKey, 43200000L))) 1 else 0

            // arg1 is 1 only when netOnly is false and the local list is empty or timed out. With
            // netOnly true it is always 0, so only the local bills are shown.
            val msg = handler.obtainMessage()
            msg.obj = bills
            msg.arg1 = load2Net
            msg.sendToTarget()
        }
    }

    /**
     * Called when local bills are loaded.
     */
    private fun onBillsLoaded(list: List<Bill>, needReset: Boolean) {
        // Local bills are shown first. When needReset is true, reload then fetches page 0 from the
        // network.
        if (view != null) view!!.onGetData(list, !needReset, true, false)

        if (needReset) reload()
    }

    private class RefreshHandler(mRef: BasePackBillListPresenterImpl) : WeakHandler<BasePackBillListPresenterImpl>(mRef) {
        override fun onMessage(msg: Message) {
            val ref = getRef()!!
            // obj holds the list that startRefresh read from BillRepository.
            val bills: List<Bill> = msg.obj as List<Bill>

            ref.onBillsLoaded(bills, msg.arg1 == 1)
        }
    }
}

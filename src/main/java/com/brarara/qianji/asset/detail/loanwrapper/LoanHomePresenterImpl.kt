/*
 * Loads loan assets for the logged-in user, for one of two asset types chosen by the view's
 * isDebtAsset flag and for a status filter. Unless a refresh is forced, it first reads the cached
 * list from the local database on a background thread and posts it through a message handler. When
 * forced, or when the last recorded refresh for that type and status is more than twelve hours
 * old, it also asks the server. A successful reply is saved to the database and its time recorded.
 * Every result reaches the view through onGetList, whose online flag is true for server results
 * and for cached results that no request follows.
 */
package com.brarara.qianji.asset.detail.loanwrapper

import android.os.Message
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.asset.api.AssetApi
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.db.dao.AssetAccountManager
import com.brarara.qianji.mvp.BasePX
import app.net.RequestListener
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler

class LoanHomePresenterImpl(view: LoanListView) : BasePX<LoanListView>(view), LoanListPresenter {


    /**
     * Carries the database result off the background thread. what == 1 means no server request
     * follows, so the cached list is passed with online = true.
     */
    private class LoanMessageHandler : WeakHandler<LoanHomePresenterImpl> {
        constructor(loanDetailPresenter: LoanHomePresenterImpl) : super(loanDetailPresenter)

        override fun onMessage(msg: Message) {
            ref!!.onGetList(msg.obj as List<AssetAccount>, msg.what == 1)
        }
    }

    /**
     * The last requested status. The background task and request callbacks read this field rather
     * than the parameter.
     */
    private var status: Int = 0
    private val handler: LoanMessageHandler

    init {
        handler = LoanMessageHandler(this)
    }

    /**
     * Example: with isAlwaysRefresh = false and a refresh an hour ago, shouldRequestServer is
     * false, so only the cached list is posted, with what = 1. With isAlwaysRefresh = true the
     * cache read is skipped and only the server is asked.
     */
    override fun loadAssetList(isAlwaysRefresh: Boolean, status: Int) {
        this.status = status
        val assetType = if (view!!.isDebtAsset) 51 else 52
        val shouldRequestServer = isAlwaysRefresh || isRefreshTimeout(assetType, status)
        if (!isAlwaysRefresh) {
            ThreadUtils.runInBackground(object : Runnable {
                override fun run() {
                    val assetDaoImpl = AssetAccountManager()
                    val loginUserID = AccountManager.getInstance().loginUserID
                    val loanList = assetDaoImpl.listLoanAsset(loginUserID, if (view!!.isDebtAsset) 51 else 52, this@LoanHomePresenterImpl.status)
                    val msg = handler.obtainMessage()
                    msg.what = if (shouldRequestServer) 0 else 1
                    msg.obj = loanList
                    msg.sendToTarget()
                }
            })
        }

        if (!shouldRequestServer) {
            return
        }

        val req = AssetApi().listLoan(assetType, this.status, object : RequestListener<ListResponse<AssetAccount>>() {
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                // A failed request reports a null list with online = true.
                onGetList(null, true)
            }

            override fun onExecuteRequest(response: ListResponse<AssetAccount>?) {
                super.onExecuteRequest(response)
                // Only a successful response is saved and stamps the refresh time, so a failure
                // leaves the previous refresh time in place.
                if (response!!.isSuccess) {
                    val list = response.data
                    val assetManager = AssetAccountManager()
                    val loginUserID = AccountManager.getInstance().loginUserID
                    assetManager.saveLoanList(loginUserID, list, assetType, this@LoanHomePresenterImpl.status)

                    //record refresh time
                    AppHelper.recordTimeUser(refreshKey(assetType, this@LoanHomePresenterImpl.status))
                }
            }

            override fun onFinish(response: ListResponse<AssetAccount>?) {
                super.onFinish(response)
                // Passes response.data to the view with online = true. response is assumed
                // non-null here.
                this@LoanHomePresenterImpl.onGetList(response!!.data, true)
            }
        })
        addRequest(req)
    }

    /**
     * Drops the result once the view is gone.
     */
    internal fun onGetList(assetList: List<AssetAccount>?, online: Boolean) {
        if (view != null) {
            view!!.onGetLoanList(assetList, online)
        }
    }

    /**
     * Example: assetType 51 with status 0 gives "loan_detail_refresh_prefix_51_0", so each type
     * and status pair keeps its own timer.
     */
    private fun refreshKey(assetType: Int, status: Int): String {
        return Key_Refresh_Prefix + assetType + "_" + status
    }

    private fun isRefreshTimeout(assetType: Int, status: Int): Boolean {
        return AppHelper.timeoutUser(refreshKey(assetType, status), REFRESHTIME)
    }

    /**
     * REFRESHTIME is 1000 * 60 * 60 * 12 = 43,200,000 ms, which is twelve hours, measured against
     * the time stored under each refresh key.
     */
    companion object {

        // 记录上次刷新时间的标识的前缀
        private const val Key_Refresh_Prefix = "loan_detail_refresh_prefix_"

        // 刷新时间的长度
        private const val REFRESHTIME = (1000 * 60 * 60 * 12).toLong()
    }

}

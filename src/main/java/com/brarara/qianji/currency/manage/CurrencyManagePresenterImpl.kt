package com.brarara.qianji.currency.manage

import android.os.Message
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper
import com.brarara.qianji.data.model.Currency
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.network.api.currency.CurrencyApi
import timing.TimeRecorder
import broadcast.BroadcastHelper
import account.UserManager
import currencylist.CurrencyManagePresenter
import currencylist.CurrencyManageView
import callback.ApiCallback
import response.AssetGroupListResponse
import concurrent.BackgroundExecutor
import concurrent.WeakRefHandler
import utils.CollectionUtils

class CurrencyManagePresenterImpl(view: CurrencyManageView) : BasePX<CurrencyManageView>(view), CurrencyManagePresenter {

    /**
     * The handler holds the presenter through a weak reference, so a pending database result does
     * not keep it alive.
     */
    private val handler = RefreshHandler(this)

    private class RefreshHandler(impl: CurrencyManagePresenterImpl?) : WeakRefHandler(impl) {

        override fun onMessage(msg: Message) {
            // This assumes the presenter is still reachable when the message arrives. If it has
            // been collected, this throws.
            val curImpl = ref!! as CurrencyManagePresenterImpl
            curImpl.onLoadFromDB(msg.obj as List<Currency>, msg.arg1)
        }

    }

    override fun loadCurrencyList(type: Int) {
        // The database read runs off the main thread. The result comes back through the handler,
        // with the list type passed in arg1.
        BackgroundExecutor.execute(Runnable {
            val list = CurrencyDbHelper().listAll(type)
            handler.run {
                obtainMessage().run {
                    obj = list
                    arg1 = type
                    sendToTarget()
                }
            }
        })
    }

    fun onLoadFromDB(dbList: List<Currency>, type: Int) {
        // The cached list is shown first and flagged true. The API result that follows is flagged
        // false.
        view?.onGetList(dbList, true)
        if (CollectionUtils.isEmpty(dbList) || canRefreshFromApi()) {
            loadFromAPI(type)
        }
    }

    // The list is always refreshed from the API after the cached one is shown
    fun canRefreshFromApi(): Boolean {
        return true
    }

    override fun loadFromAPI(type: Int) {
        addRequest(CurrencyApi().listAll(UserManager.getInstance().loginUserID, object : ApiCallback<AssetGroupListResponse>() {

            override fun onExecuteRequest(response: AssetGroupListResponse?) {
                super.onExecuteRequest(response)
                if (null != response && response.isSuccess) {
                    // The whole server list, with every type, is saved before onFinish filters it,
                    // and the refresh time is recorded only when this succeeds.
                    CurrencyDbHelper().saveList(response.data, true)
                    TimeRecorder.recordTimeApp(refreshKey)
                }
            }

            override fun onFinish(response: AssetGroupListResponse?) {
                super.onFinish(response)
                val list = ArrayList<Currency>()
                // This assumes onFinish always gets a response. Only currencies of the requested
                // type are sent to the view.
                response!!.data.forEach { currency ->
                    if (currency.type == type)
                        list.add(currency)
                }
                view?.onGetList(list, false)
            }

            override fun onError(erroCode: Int, errorMessage: String?) {
                super.onError(erroCode, errorMessage)
                // On error the view gets null rather than an empty list.
                view?.onGetList(null, false)
            }

        }))
    }

    override fun search(keyword: String): List<Currency> {
        return CurrencyDbHelper().search(keyword)
    }

    override fun setSelect(currency: Currency) {
        CurrencyDbHelper().update(currency)
        BroadcastHelper.sendEmptyAction("currency_refresh_choose_list")
    }

    companion object {

        val refreshKey: String
            get() = "currency_refresh_time"

        fun needRefreshAllCurrency(): Boolean {
            // The refresh timeout is 30 minutes, which is 1000 × 60 × 30 = 1,800,000 ms since
            // refreshKey was last recorded.
            return TimeRecorder.timeoutApp(refreshKey, 1000L * 60 * 30)
        }

    }

}

/*
 * Loads the currencies of one type for a CurrencyManageView. A worker thread reads the local
 * database, and the result is passed back through a WeakHandler message. The cached list is shown
 * at once, and then the full list is fetched from the API. A successful fetch is saved to the
 * database with a timestamp under refreshKey, and the entries matching the type are shown. Search
 * reads the database directly. Select writes to it and broadcasts a refresh action.
 */
package com.brarara.qianji.currency.manage

import android.os.Message
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper
import com.brarara.qianji.data.model.Currency
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.network.api.currency.CurrencyApi
import com.brarara.qianji.AppHelper
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import currencylist.CurrencyManagePresenter
import currencylist.CurrencyManageView
import app.net.RequestListener
import com.brarara.arc.http.response.ListResponse
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.ui.dialog.CollectionUtils

class CurrencyManagePresenterImpl(view: CurrencyManageView) : BasePX<CurrencyManageView>(view), CurrencyManagePresenter {

    private val handler = RefreshHandler(this)

    private class RefreshHandler(impl: CurrencyManagePresenterImpl?) : WeakHandler<CurrencyManagePresenterImpl>(impl) {

        override fun onMessage(msg: Message) {
            // The list and type arrive packed by loadCurrencyList, in obj and arg1 respectively.
            val curImpl = ref!! as CurrencyManagePresenterImpl
            curImpl.onLoadFromDB(msg.obj as List<Currency>, msg.arg1)
        }

    }

    override fun loadCurrencyList(type: Int) {
        // The database read runs through ThreadUtils. The type travels with the list in the
        // message, so each result knows which type it belongs to.
        ThreadUtils.execute(Runnable {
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
        // Cached rows are shown with the flag true. API results are shown later with the flag
        // false.
        view?.onGetList(dbList, true)
        // An empty cache always triggers a fetch. Because canRefreshFromApi returns true, every
        // load also fetches from the API.
        if (CollectionUtils.isEmpty(dbList) || canRefreshFromApi()) {
            loadFromAPI(type)
        }
    }

    // The list is always refreshed from the API after the cached one is shown
    fun canRefreshFromApi(): Boolean {
        return true
    }

    override fun loadFromAPI(type: Int) {
        addRequest(CurrencyApi().listAll(AccountManager.getInstance().loginUserID, object : RequestListener<ListResponse<Currency>>() {

            override fun onExecuteRequest(response: ListResponse<Currency>?) {
                super.onExecuteRequest(response)
                if (null != response && response.isSuccess) {
                    // The whole response, with all types, is stored, and the time is recorded
                    // under refreshKey only when the response reports success.
                    CurrencyDbHelper().saveList(response.data, true)
                    AppHelper.recordTimeApp(refreshKey)
                }
            }

            override fun onFinish(response: ListResponse<Currency>?) {
                super.onFinish(response)
                val list = ArrayList<Currency>()
                // Only entries whose type matches are shown. For example, loading type 2 from a
                // response holding types 1 and 2 shows only the type 2 entries.
                response!!.data.forEach { currency ->
                    if (currency.type == type)
                        list.add(currency)
                }
                view?.onGetList(list, false)
            }

            override fun onError(erroCode: Int, errorMessage: String?) {
                super.onError(erroCode, errorMessage)
                // On failure the view receives null with the flag false.
                view?.onGetList(null, false)
            }

        }))
    }

    override fun search(keyword: String): List<Currency> {
        return CurrencyDbHelper().search(keyword)
    }

    override fun setSelect(currency: Currency) {
        CurrencyDbHelper().update(currency)
        // The database is updated before the broadcast so that receivers see the new selection.
        BroadcastSender.sendEmptyAction("currency_refresh_choose_list")
    }

    companion object {

        val refreshKey: String
            get() = "currency_refresh_time"

        fun needRefreshAllCurrency(): Boolean {
            // The timeout passed is 1000 × 60 × 30 = 1,800,000 ms, checked against the same key
            // that a successful fetch records.
            return AppHelper.timeoutApp(refreshKey, 1000L * 60 * 30)
        }

    }

}

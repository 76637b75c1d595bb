/*
 * Manages baoxiao bills. It loads the list for the view from the local database, and it submits a
 * baoxiao by splitting one total across the selected bills and sending that split to the server.
 * It also undoes a baoxiao, first on the server and then locally, and runs a server upgrade
 * guarded by a preference flag. Every server call goes through addApi with a RequestListener. On
 * success, that listener writes to the local database, sends local broadcasts, calls
 * LocalDataRefresher.update() and reports to the view. deleteLocalBaoXiao is the local half of an
 * undo, and unBaoXiao calls it only after the server reports success.
 */
package com.brarara.qianji.bill.baoxiao

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.CurrencyExtra
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.KeywordFilter
import com.brarara.qianji.network.api.bill.BaoxiaoResult
import com.brarara.qianji.bill.http.BillApi
import app.net.RequestListener
import com.brarara.arc.http.response.ValueResponse
import ne.AssetTypeView
import nd.BaoXiaoView
import nd.BaoxiaoType as BxListType
import nd.BxPresenter
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import lib.base.core.prefs.PrefUtils
import app.ui.dialog.ArithUtils
import app.log.Logger
import com.brarara.qianji.widget.WidgetHelper as LocalDataRefresher
import com.brarara.qianji.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import kotlin.math.min

class BxPresenterImpl(view: BaoXiaoView) : BaseBillPresenter<BaoXiaoView>(view), BxPresenter {

    /**
     * Each baoxiaoExtras entry of a bill is passed to
     * AssetTypeView.handleDeleteSingleSubBillByDeleteSource as a Long key and a Double value,
     * which share assetMap. The bill is then reset with undoBaoxiao and updated. A null set skips
     * the loop but still reaches saveList and deleteBaoxiaoEdBills. Every path that finishes
     * returns true.
     */
    fun deleteLocalBaoXiao(set: Set<Bill>?): Boolean {
        val assetMap = hashMapOf<Long, AssetAccount>()
        val assetDb = AssetAccountDbHelper()
        val billDb = BillDbHelper()
        set?.forEach {
            if (it.extra?.baoxiaoExtras != null) {
                for (baoxiaoMapInfo in it.extra.baoxiaoExtras) {
                    AssetTypeView.handleDeleteSingleSubBillByDeleteSource(
                        assetMap,
                        baoxiaoMapInfo.key.toLong(), baoxiaoMapInfo.value.toDouble()
                    )
                }
            }
            it.undoBaoxiao()
            Logger.d("=====取消报销 " + it.extra?.baoxiaoExtras)
            billDb.update(it)
        }
        // Accounts are written once after the loop, one per distinct assetMap key, rather than
        // once per extra entry.
        assetDb.saveList(assetMap.values, false)
        billDb.deleteBaoxiaoEdBills(set)
        return true
    }

    /**
     * 这里有一个计算如果金额对不上的问题, 例如最后一笔明细是汇率转换后的金额, 分摊出去之后, 剩下的值就越来越少了
     * 所以在做计算的时候要注意最后一笔明细
     */
    override fun doBaoXiao(
        bills: MutableSet<out Bill>,
        accountInfo: AssetAccount?,
        totalMoney: Double,
        baoxiaoDate: Calendar?,
        curr: CurrencyExtra?,
        remark: String?,
        baoxiaoUserName: MutableList<String>?,
        extractTags: List<Tag>?
    ) {
        // Bills are sorted with Bill.TimeComparator into a working copy. The order matters because
        // the last bill in it takes the remainder.
        val selects: MutableList<Bill> = mutableListOf()
        selects.addAll(bills)
        Collections.sort(selects, Bill.TimeComparator())

        // total, curTotal and curBaseTotal hold the amounts still to hand out. With a currency,
        // total is replaced by srcValue and totalMoney is ignored.
        var total = totalMoney
        var curTotal = 0.0
        var curBaseTotal = 0.0
        val baoXiaoMap = HashMap<String, Any>()
        val count = selects.size
        var index = 0
        try {
            var srcRate = 0.0
            var baseRate = 0.0
            if (curr != null) {
                total = curr.srcValue
                curTotal = curr.targetValue
                curBaseTotal = curr.baseValue
                // The rates convert a source amount into target and base amounts. For example,
                // srcValue 100 with targetValue 700 gives srcRate 7.
                srcRate = ArithUtils.divide(curTotal, total)
                baseRate = ArithUtils.divide(curBaseTotal, total)
            }

            var money: Double
            var targetMoney: Double
            var baseMoney: Double

            while (index < count) {
                val bill = selects[index]
                // Every bill except the last gets min(its realMoney, what remains). For example, a
                // total of 100 over bills with realMoney 30, 50 and 40 gives 30 and then 50, and
                // the last bill gets the remaining 20. A total of 60 gives 30, then 30, then 0.
                if (index < count - 1) {
                    // A negative realMoney is treated as 0, so a bill can never push the remainder
                    // up.
                    val realMoney = bill.realMoney.let { if (it < 0) 0.0 else it }
                    Logger.d("======待报销金额 realMoney=$realMoney")
                    money = min(realMoney, total)
                    if (curr != null) {
                        // Only the currency path clamps money at 0. Without a currency, a negative
                        // total gives a negative money, and the check below drops that entry.
                        money = if (money < 0) 0.0 else money
                        baseMoney = ArithUtils.multiply(money, baseRate)
                        targetMoney = ArithUtils.multiply(money, srcRate)
                    } else {
                        // without a currency only the plain amount is split
                        baseMoney = 0.0
                        targetMoney = 0.0
                    }


                    // The remainders shrink by exactly what was assigned, so the assigned amounts
                    // plus the last bill's share always add up to the starting totals.
                    total = ArithUtils.subtract(total, money)
                    if (curr != null) {
                        curBaseTotal = ArithUtils.subtract(curBaseTotal, baseMoney)
                        curTotal = ArithUtils.subtract(curTotal, targetMoney)
                    }
                } else {
                    // The last bill takes whatever is left in all three remainders instead of
                    // recomputing with the rates. Rounding from earlier multiplications therefore
                    // ends up here instead of being lost. With srcRate 7, shares of 30 and 50
                    // become 210 and 350, and the last bill gets 700 - 560 = 140.
                    money = total
                    baseMoney = curBaseTotal
                    targetMoney = curTotal
                }
                // An entry with any negative amount is left out of the map, so that bill is not
                // sent to the server.
                if (money >= 0 && targetMoney >= 0 && baseMoney >= 0) {
                    val map = HashMap<String, Any>()
                    if (curr != null) {
                        val curExtra = CurrencyExtra(
                            curr.srcSymbol,
                            money,
                            curr.targetSymbol,
                            targetMoney,
                            curr.baseSymbol,
                            baseMoney
                        )
                        map["curr"] = curExtra
                    } else {
                        map["money"] = money
                    }
                    // Keyed by the bill id as a string. The value carries either a CurrencyExtra
                    // under "curr" or the plain amount under "money".
                    baoXiaoMap[bill.billid.toString()] = map
                }
                index++
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val bxMapInfo = Gson().toJson(baoXiaoMap)
        val callback = object : RequestListener<ValueResponse<BaoxiaoResult>>() {

            override fun onFinish(result: ValueResponse<BaoxiaoResult>?) {
                super.onFinish(result)

                // Only a successful response touches local data or the view.
                if (result?.isSuccess == true) {
                    val retData = result.data
                    // 返回的资产信息回调到本地
                    if (retData.inAsset != null) {
                        // A returned inAsset replaces the local account and is broadcast on its
                        // own before the bill list is saved.
                        AssetAccountDbHelper().update(retData.inAsset)
                        BroadcastSender.sendValueAction(
                            "com.free2017.broadcast.asset.changed_single",
                            retData.inAsset
                        )
                    }

                    // 本地报销
                    BillDbHelper().saveList(retData.billList!!, false)

                    // These broadcasts are sent after the local save so that receivers reload data
                    // that is already updated. unBaoXiao sends the same three.
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal")
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.baoxiao_change")

                    LocalDataRefresher.update()

                    mView?.onBaoXiaoFinished(true)
                }
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
                mView?.onBaoXiaoFinished(false)
            }
        }

        // With no account chosen, -1 is sent as the id. Tags are sent as a list of their tagId
        // values only.
        addApi(
            BillApi().baoxiao(
                accountInfo?.id ?: -1L,
                bxMapInfo,
                baoxiaoDate,
                remark,
                baoxiaoUserName,
                extractTags?.map { it.tagId }?.toMutableList(),
                callback
            )
        )
    }

    /**
     * Defaults to true and stays true until startUpgradeV2 gets a successful response.
     */
    override fun needUpgradeV2(): Boolean {
        return PrefUtils.getBoolean("baoxiao_upgradev2", true)
    }

    override fun refresh(listType: BxListType?, bookFilter: BookFilter, filter: KeywordFilter?, fromLocal: Boolean) {
        // The query runs on the IO dispatcher and the result is delivered on Main. The coroutine
        // is not tied to the presenter, which is why mView is null-checked.
        GlobalScope.launch {
            val list = withContext(Dispatchers.IO) {
                BillDbHelper().loadBaoxiao(
                    AccountManager.getInstance().loginUserID,
                    bookFilter.first,
                    listType,
                    filter,
                    fromLocal
                )
            }
            withContext(Dispatchers.Main) {
                mView?.onGetList(list)
            }
        }
    }

    override fun startUpgradeV2() {
        val callback = object : RequestListener<ValueResponse<Int>>() {

            override fun onFinish(result: ValueResponse<Int>?) {
                super.onFinish(result)
                // Success requires isSuccess and a data value of exactly 1. Any other value is
                // reported as a failed upgrade.
                if (result!!.isSuccess && result.data == 1) {
                    // The flag is cleared before the view is notified, so needUpgradeV2 already
                    // returns false when onUpgradeV2(true) runs.
                    PrefUtils.put("baoxiao_upgradev2", false)

                    mView?.onUpgradeV2(true)

                    // A sync starts after the upgrade, using the view's rootContext.
                    SyncManager.getInstance().startSync(mView?.rootContext)
                } else {
                    mView?.onUpgradeV2(false)
                }
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
                mView?.onUpgradeV2(false)
            }
        }
        addApi(BillApi().upgradeV2(callback))
    }

    override fun unBaoXiao(bills: Set<Bill>) {
        // Only the bill ids are sent to the server.
        val json = JsonArray()
        bills.forEach {
            json.add(it.billid)
        }
        val callback = object : RequestListener<ValueResponse<Int>>() {
            override fun onFinish(result: ValueResponse<Int>?) {
                super.onFinish(result)
                if (result?.isSuccess == true) {
                    // The local undo runs only after the server succeeds. deleteLocalBaoXiao
                    // returns true once it finishes, so the broadcasts and the view callback
                    // follow.
                    if (deleteLocalBaoXiao(bills)) {
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal")
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.baoxiao_change")

                        LocalDataRefresher.update()

                        mView?.onUndoFinished(true)
                    }
                }
            }

            override fun onError(code: Int, error: String?) {
                super.onError(code, error)
                mView?.onUndoFinished(false)
            }
        }
        addApi(BillApi().cancelBaoxiao(json, callback))
    }

}

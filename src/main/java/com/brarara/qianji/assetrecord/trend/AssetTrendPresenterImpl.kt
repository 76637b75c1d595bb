/*
 * Builds month-by-month balance sheets for an asset trend chart from locally stored per-account
 * snapshots, adds a live sheet for the current month, and hands the list to the view. load runs
 * buildAssetSheets on a background dispatcher and delivers the result on the main thread.
 * refreshSnapshot first replaces the user's stored snapshots with ones fetched from the network
 * and then calls load. load, refreshSnapshot and onDestroy all increment loadSeq, so a result or
 * callback started before the most recent call is dropped; loadJob holds the running build so it
 * can be cancelled.
 */
package com.brarara.qianji.assetrecord.trend

import androidx.lifecycle.LifecycleOwner
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.db.dbhelper.AssetGroupDbHelper
import com.brarara.qianji.data.db.dbhelper.AssetSnapshotDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.AssetSnapshot
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.network.api.assetline.AssetLineApi
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.asset.model.AssetItemList as AssetListHelper
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lc.AssetSnapshotLoader
import app.net.RequestListener
import qc.BalanceSheet
import rc.AssetTrendPresenter
import rc.AssetTrendView
import com.brarara.arc.http.response.ListResponse
import wb.CurrencyHelper as CurrencyMapLoader
import app.log.Logger
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class AssetTrendPresenterImpl(view: AssetTrendView) :
    BasePX<AssetTrendView>(view), AssetTrendPresenter {

    /**
     * Parent of every coroutine launched from scope; cancelling it in onDestroy cancels them all.
     */
    private val supervisorJob: CompletableJob = SupervisorJob()
    private val scope = CoroutineScope(supervisorJob + Dispatchers.Main.immediate)
    /**
     * Generation counter: a load delivers, and a refresh callback reloads, only while its captured
     * value still equals this.
     */
    private var loadSeq = 0
    private var loadJob: Job? = null

    /**
     * Returns sheets in chronological order, one per month in which at least one account has a
     * snapshot. Each sheet is linked to the previous month's sheet, or to null when that month had
     * no snapshots.
     */
    fun buildAssetSheets(termStart: DateFilter, termEnd: DateFilter): List<BalanceSheet> {
        // 如果当前时间在 termStart 和 termEnd 之间，就把当前时间的值更新进去
        val now = Calendar.getInstance()
        val nowSecond = now.timeInMillis / 1000
        // Computed before termEnd is clamped below, so the live sheet is still added when the
        // requested range reaches today.
        val includesNow = nowSecond in termStart.startInSecond..termEnd.endInSecond

        // 最多只能到上个月
        val termEnd = if (termEnd.endInSecond > now.timeInMillis / 1000) {
            val temp = Calendar.getInstance()
            temp.add(Calendar.MONTH, -1)
            // Calendar.MONTH is 0-based, hence the +1. In January, add(-1) rolls back to month 12
            // of the previous year.
            DateFilter.newMonthFilter(temp[Calendar.YEAR], temp[Calendar.MONTH] + 1)
        } else {
            termEnd
        }

        // 获取资产列表
        val assetList = AssetAccountDbHelper().listAll(AccountManager.getInstance().loginUserID, -1, true, 1)

        // 获取资产分组
        val assetGroupList = AssetGroupDbHelper().listAll(AccountManager.getInstance().loginUserID)

        val currencyMap = CurrencyMapLoader.loadCurrencyMap(assetList)
        val assetListHelper = AssetListHelper(true)
        assetListHelper.setAccountList(
            assetList,
            false,
            false,
            false,
            currencyMap,
            -1,
            assetGroupList
        )

        // Debt and loan accounts are included, so their snapshots count toward each month's sheet.
        val allAssetList = ArrayList<AssetAccount>()
        allAssetList.addAll(assetListHelper.assetListCopy)
        assetListHelper.debtLoanList?.let { allAssetList.addAll(it) }

        // 因为需要计算和上个月的差值, 所以这里需要从前面再加一个月的数据
        val temp = Calendar.getInstance()
        // The baseline month's data must be in the map so the first month in range has something
        // to compare against.
        temp.timeInMillis = termStart.startInSecond * 1000
        temp.add(Calendar.MONTH, -1)
        val termStart_minus1 =
            DateFilter.newMonthFilter(temp[Calendar.YEAR], temp[Calendar.MONTH] + 1)

        // 初始化map
        val map = HashMap<Long, Map<String, AssetSnapshot>>()
        // Maps account id to month key to snapshot. If an account has several snapshots in one
        // month, the later one in the list overwrites the earlier.
        allAssetList.forEach {
            val assetSnapMap = HashMap<String, AssetSnapshot>()
            val assetSnapList = AssetSnapshotLoader().getSnapListOfAsset(
                currencyMap,
                it,
                termStart_minus1,
                termEnd
            )
            assetSnapList.forEach { snap ->
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = snap.timeInSec * 1000
                // Keyed with the 0-based Calendar month, matching the key built from the loop's
                // 0-based month below.
                assetSnapMap[AssetSnapshot.monthKey(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH]
                )] = snap
            }
            // 这里可能为空
            map[it.id] = assetSnapMap
            if (Logger.isDebug()) {
                Logger.d("======加载单个资产记录 ${it.name} $assetSnapMap")
            }
        }

        val result = ArrayList<BalanceSheet>()

        var lastSheet: BalanceSheet? = null
        // Months are 0-based inside this loop. Example: a range from month 11 of year Y to month 2
        // of Y+1 visits months 10–11 of Y, then 0–1 of Y+1.
        for (year in termStart.year..termEnd.year) {
            val curTermStart: Int
            val curTermEnd: Int
            if (year == termStart.year) {
                curTermStart = termStart.month - 1
            } else {
                curTermStart = 0
            }
            if (year == termEnd.year) {
                curTermEnd = termEnd.month - 1
            } else {
                curTermEnd = 11
            }

            for (month in curTermStart..curTermEnd) {
                val curFilter = DateFilter.newMonthFilter(year, month + 1)
                val key = AssetSnapshot.monthKey(year, month)

                val curSnapList = ArrayList<AssetSnapshot>()
                allAssetList.forEach {
                    val assetSnapMap = map[it.id]
                    if (assetSnapMap != null) {
                        if (assetSnapMap.containsKey(key)) {
                            curSnapList.add(assetSnapMap[key]!!)
                        } else {
                            Logger.d("=======找不到资产对应的 SnapshotMap $key ${it.name}")
                        }
                    } else {
                        Logger.d("=======找不到资产对应的 SnapshotMap $key ${it.name}")
                    }
                }

                // 如果是第一个月，则需要比一下第一个月的上个月数据
                if (year == termStart.year && month == termStart.month - 1) {
                    // 比较的图表
                    val key_minus1 = AssetSnapshot.monthKey(
                        termStart_minus1.year,
                        termStart_minus1.month - 1
                    )
                    // Accounts with no snapshot in the baseline month are skipped, so the baseline
                    // sheet may cover fewer accounts than the first month.
                    val snapList_minus1 = ArrayList<AssetSnapshot>()
                    allAssetList.forEach {
                        val assetSnapMap = map[it.id]
                        if (assetSnapMap != null && assetSnapMap.containsKey(key_minus1)) {
                            snapList_minus1.add(assetSnapMap[key_minus1]!!)
                        }
                    }
                    lastSheet =
                        BalanceSheet.newSheetFromAssetSnapshot(snapList_minus1, termStart_minus1)
                }
                // The list is never null here, so only emptiness matters. An empty month resets
                // lastSheet, and the next month's sheet gets no comparison.
                if (!curSnapList.isNullOrEmpty()) {
                    val thisSheet = BalanceSheet.newSheetFromAssetSnapshot(curSnapList, curFilter)
                    thisSheet.setLastSheet(lastSheet)
                    result.add(thisSheet)
                    lastSheet = thisSheet
                } else {
                    lastSheet = null
                }
            }
        }
        // 本月实时数据
        if (includesNow) {
            // Rebuilt from the current account list, not from snapshots, with 0 in place of the -1
            // used above.
            val assetListHelper = AssetListHelper(true)
            assetListHelper.setAccountList(
                assetList,
                false,
                false,
                false,
                currencyMap,
                0,
                assetGroupList
            )
            val curFilter = DateFilter.newMonthFilter()
            val thisSheet = BalanceSheet.newSheetFromAssetStat(assetListHelper, curFilter)
            // Links to the last historical sheet. If the range ended earlier, or the previous
            // month had no data, that sheet may not be the previous month.
            thisSheet.setLastSheet(result.lastOrNull())
            result.add(thisSheet)
        }
        return result
    }

    override fun load(startMonth: DateFilter, endMonth: DateFilter) {
        // Incrementing the counter before cancelling means any build still finishing drops its
        // result instead of overwriting this one.
        val seq = ++loadSeq
        loadJob?.cancel()
        loadJob = scope.launch {
            // buildAssetSheets blocks without suspending, so cancelling loadJob may not stop it
            // early. The seq check below is what discards a stale result.
            val data = withContext(Dispatchers.Default) { buildAssetSheets(startMonth, endMonth) }
            withContext(Dispatchers.Main) {
                if (seq == loadSeq)
                    view?.onGetData(data)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Incrementing the counter stops a pending refresh callback from starting a load after
        // destroy.
        loadSeq++
        loadJob?.cancel()
        supervisorJob.cancel()
        super.onDestroy(owner)
    }

    override fun refreshSnapshot(isDataChanged: Boolean, startMonth: DateFilter, endMonth: DateFilter) {
        // Incrementing the counter and cancelling the running load keep pre-refresh data from
        // reaching the view while the network request is pending.
        val seq = ++loadSeq
        loadJob?.cancel()
        val userID = AccountManager.getInstance().loginUserID
        // 最新数据
        addRequest(AssetLineApi().list(userID, -1L, null, object : RequestListener<ListResponse<AssetSnapshot>>() {
            override fun onExecuteRequest(result: ListResponse<AssetSnapshot>?) {
                super.onExecuteRequest(result)
                if (result != null && result.isSuccess) {
                    // The stored snapshots are replaced only on a successful, non-null response.
                    // Otherwise the existing rows stay.
                    AssetSnapshotDbHelper().replaceAllForUser(userID, result.data)
                }
            }

            override fun onFinish(result: ListResponse<AssetSnapshot>?) {
                super.onFinish(result)
                // 通过 seq 校验，确保没有新的刷新请求
                if (seq == loadSeq) {
                    // The reload reads the database, so after a failed request it shows the
                    // snapshots that were already stored.
                    load(startMonth, endMonth)
                }
            }

            override fun onError(status: Int, msg: String?) {
                super.onError(status, msg)
            }
        }))
    }
}

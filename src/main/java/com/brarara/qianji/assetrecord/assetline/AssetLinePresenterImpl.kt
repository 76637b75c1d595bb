/*
 * Builds the snapshot series that one asset account's line chart shows over a month range, and
 * delivers it to the view. buildSnapshots gets monthly snapshots from AssetSnapshotLoader. When
 * the range ends in the current year, it moves the end to the current month and appends a realtime
 * snapshot. It leaves out that realtime point for a finished debt or loan whose finish month falls
 * before the end. load runs this on the IO dispatcher and hands the result to the view on the main
 * thread.
 */
package com.brarara.qianji.assetrecord.assetline

import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.AssetSnapshot
import com.brarara.qianji.data.model.Currency
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.mvp.BasePX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import assetline.AssetLinePresenter
import assetline.AssetLineView
import lc.AssetSnapshotLoader
import wb.CurrencyHelper
import java.util.Calendar

class AssetLinePresenterImpl(presenterView: AssetLineView) : BasePX<AssetLineView>(presenterView), AssetLinePresenter {
    fun buildSnapshots(assetAccount: AssetAccount, startMonth: DateFilter, endMonth: DateFilter): ArrayList<AssetSnapshot> {
        var endMonth = endMonth
        val now = Calendar.getInstance()
        var contains: Boolean
        // When the end year is the current year, the end is replaced with a month filter built
        // from this year and Calendar.MONTH, and the realtime point is planned.
        if (endMonth.year == now[Calendar.YEAR]) {
            endMonth = DateFilter.newMonthFilter(endMonth.getYear(), now[Calendar.MONTH])
            contains = true
        } else {
            contains = false
        }
        // The currency map is loaded just for this account so that the loader can convert its
        // values.
        val currencyMap: HashMap<String, Currency> = CurrencyHelper.loadCurrencyMap(listOf(assetAccount))
        val snapshots = AssetSnapshotLoader().getSnapListOfAsset(currencyMap, assetAccount, startMonth, endMonth)
        if (assetAccount.isDebtLoan && assetAccount.isZhaiWuFinished) {
            var finishDate: Long = 0
            val extra = assetAccount.extra
            if (extra != null) {
                finishDate = extra.getFinishDate()
            }
            if (finishDate > 0) {
                val finishDateCalendar = Calendar.getInstance()
                // finishDate is stored in seconds and becomes milliseconds here.
                finishDateCalendar.timeInMillis = finishDate * 1000
                // Year and month are compared together; Calendar months are zero-based while
                // getMonth is compared after subtracting one.
                if (finishDateCalendar.get(Calendar.YEAR) * 12 + finishDateCalendar.get(Calendar.MONTH) <
                    endMonth.getYear() * 12 + endMonth.getMonth() - 1) {
                    // For example, in the same year, finish month index 3 against getMonth 6 gives
                    // 3 < 5, so the realtime point is dropped.
                    contains = false
                }
            }
        }
        // The realtime snapshot goes after all the monthly ones.
        if (contains) {
            snapshots.add(AssetSnapshot.newRealtimeSnap(assetAccount))
        }
        return snapshots
    }

    override fun load(asset: AssetAccount, startMonth: DateFilter, endMonth: DateFilter) {
        GlobalScope.launch {
            val snapshots = withContext(Dispatchers.IO) {
                buildSnapshots(asset, startMonth, endMonth)
            }
            withContext(Dispatchers.Main) {
                // When view is null, the result is dropped.
                view?.onGetData(snapshots)
            }
        }
    }
}

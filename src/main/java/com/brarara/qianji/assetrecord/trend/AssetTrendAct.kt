/*
 * Shows a balance-sheet trend list for a chosen date range, with a tips row at adapter position 0
 * and the sheets from position 1 onward. The filter buttons, title month picker, filter drawer and
 * refresh broadcast each update the filter state, then call refreshData. The OnPtrListener's
 * onRefresh passes buildDateRange's month pair to the presenter, which answers through onGetData.
 * onGetData refills the shared sheets list, may append the live sheet cached by start, and
 * rebuilds the tips header. The cached sheet lives under MEM_KEY_LATEST_SHEET from start until
 * onDestroy removes it.
 */
package com.brarara.qianji.assetrecord.trend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarara.qianji.R
import com.brarara.qianji.assetrecord.guide.AssetRecordGuideAct
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.ui.choosemonth.ChooseMonthDialog
import com.brarara.qianji.ui.webview.WebViewActivity
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import com.brarara.qianji.app.account.AccountManager
import router.Router
import java.util.Calendar
import resource.ResourceHelper
import cache.SheetCache
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.ui.base.BaseActivity
import qc.BalanceSheet
import assettrend.AssetTrendAdapter
import rc.AssetTrendPresenter
import rc.AssetTrendView
import assettrend.TipsInfo
import filterdrawer.FilterDrawer
import listdialog.ListDialog
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import lib.base.core.prefs.PrefUtils
import utils.DateFormatter
import utils.DialogUtils

/**
 * 资产走势
 */
class AssetTrendAct : BaseActivity(), AssetTrendView {

    companion object {
        const val MEM_KEY_LATEST_SHEET = "latest-balance-sheet"

        /**
         * Caches a non-null sheet for onCreate to read back. It opens the guide screen instead of
         * this one while the "asset_record_init" preference is unset (read as -1) or negative.
         */
        fun start(context: Context, sheet: BalanceSheet?) {
            if (sheet != null) {
                SheetCache.put(MEM_KEY_LATEST_SHEET, sheet)
            }
            if (PrefUtils.getLong("asset_record_init", -1) < 0) {
                context.startActivity(Intent(context, AssetRecordGuideAct::class.java))
            } else {
                context.startActivity(Intent(context, AssetTrendAct::class.java))
            }
        }
    }

    private lateinit var presenter: AssetTrendPresenter
    private lateinit var adapter: AssetTrendAdapter
    private lateinit var recyclerView: PtrRecyclerView

    /**
     * Mutable year or relative-period filter; it is used only when monthStartFilter and
     * monthEndFilter are not both set.
     */
    private var dateFilter: DateFilter = DateFilter.newYearFilter()
    /**
     * The custom month range from the drawer takes priority over dateFilter only when both bounds
     * are non-null; the month picker clears both.
     */
    private var monthStartFilter: DateFilter? = null
    private var monthEndFilter: DateFilter? = null
    private var latestSheet: BalanceSheet? = null
    private var snapshotLoaded = false

    /**
     * The same list instance is handed to the adapter, so it must be cleared and refilled in
     * place, never reassigned.
     */
    private var sheets: ArrayList<BalanceSheet> = ArrayList()

    override fun getMenuRes(): Int {
        return R.menu.menu_assettrend
    }

    override fun initListeners() {
        super<BaseActivity>.initListeners()

        // Tapping the toolbar scrolls the list back to the first row.
        toolbar.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_assettrend
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        recyclerView = fview(R.id.pulltorefresh_recyclerview)
        val swipeRefreshLayout = fview<SwipeRefreshLayout?>(R.id.swipelayout)

        recyclerView.bindSwipeRefresh(swipeRefreshLayout)

        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = manager


        // The adapter shares sheets; all changes to the list go through the notify calls in
        // onGetData and the tips callbacks.
        adapter = AssetTrendAdapter(sheets, null)
        recyclerView.adapter = adapter

        presenter = AssetTrendPresenterImpl(this)
        bindPresenter(presenter)

        // This may be null when start got no sheet; addLatestSheet then adds nothing.
        latestSheet = SheetCache.get(MEM_KEY_LATEST_SHEET) as BalanceSheet?
        bindFilterButtons()
        refreshTitle()

        // Every load, including refreshData and pull-to-refresh, asks the presenter for data here
        // using the range current at refresh time; load-more is not used.
        recyclerView.setOnPtrListener(object : OnPtrListener {
            override fun onRefresh() {
                val range = buildDateRange()
                presenter.refreshSnapshot(true, range.first, range.second)
            }

            override fun onLoadMore() {
            }
        })

        // The refresh broadcast reloads with the current filters.
        registerActionReceiver(object : BaseActionReceiver() { override fun handleAction(intent: Intent) {
            when (intent.action) {
                "com.free2017.broadcast.assetline.refresh" -> {
                    refreshData()
                }
            }
        } }, "com.free2017.broadcast.assetline.refresh")

        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        SheetCache.remove(MEM_KEY_LATEST_SHEET)
    }

    /**
     * Position 0 is the tips row, so the removals and inserts are offset by 1. The old count is
     * taken before clear so the removal notice matches what the adapter showed.
     */
    override fun onGetData(newList: MutableList<BalanceSheet>) {

        snapshotLoaded = true
        recyclerView.onRefreshComplete()

        val count = sheets.size
        sheets.clear()
        adapter.notifyItemRangeRemoved(1, count)


        sheets.addAll(newList)

        addLatestSheet()

        var debtOverdueCount = 0
        // The scan stops at the first finished debt or loan asset that has no finish date, so
        // debtOverdueCount ends as 0 or 1 and acts as a flag. It is skipped once the user has
        // confirmed the debt tips dialog.
        if (!PrefUtils.getBoolean("assettrend_tips_debt", false)) {
            for (sheet in sheets) {
                if (sheet.getItems().isNotEmpty()) {
                    for (item in sheet.getItems()) {
                        val asset = item.snap?.asset
                        if (asset != null && asset.isDebtLoan() && asset.isZhaiWuFinished()) {
                            //已完结的债务/债权, 且没设置终止日期
                            if (asset.extra == null || !asset.extra.hasFinishDate()) {
                                debtOverdueCount++
                                break
                            }
                        }
                    }
                }
                if (debtOverdueCount > 0) {
                    break
                }
            }
        }
        adapter.setTipsInfo(buildTipsInfo(debtOverdueCount > 0))
        adapter.notifyItemChanged(0)

        // Sheets are counted after addLatestSheet, so an appended live sheet is included in the
        // insert.
        adapter.notifyItemRangeInserted(1, sheets.size)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.menu_drawer) {
                // This does not return true, so super.onMenuItemClick still runs for the drawer
                // item.
                openDrawer()
            } else if (item.itemId == R.id.asset_trend_help) {
                WebViewActivity.start(this, "https://docs.app.example/assetrecord/balance_sheet.html", null)
                return true
            }
        }
        return super.onMenuItemClick(item)
    }

    /**
     * Confirming sets the preference that blocks the debt scan in onGetData, then swaps the header
     * to the next tip from buildTipsInfo.
     */
    fun showTipsDialog() {
        ListDialog(this,
                0,
                listOf(R.string.assettrend_tips_debt_dialog_title, R.string.assettrend_tips_debt_content),
                0,
                {
                    PrefUtils.putValue("assettrend_tips_debt", true)
                    adapter.setTipsInfo(buildTipsInfo(false))
                    adapter.notifyItemChanged(0)
                },
                false).show()
    }

    /**
     * The live sheet is appended only if it is set, no loaded sheet falls in the current calendar
     * month, and the current time lies inside the selected range. Example: with a range from
     * January to December of last year, now is after range.second.endInSecond and nothing is
     * added.
     */
    fun addLatestSheet() {
        if (latestSheet == null) {
            return
        }

        val time = Calendar.getInstance()

        // If the last sheet already falls in the current calendar month, the list has this
        // month's snapshot and the live sheet is not added; an empty list skips this check.
        val lastSheet = sheets.lastOrNull()
        if (lastSheet != null) {
            val c = Calendar.getInstance()
            c.timeInMillis = lastSheet.timeInSec * 1000L
            val year = c.get(Calendar.YEAR) == time.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH) == time.get(Calendar.MONTH)
            if (year && month) {
                return
            }
        }

        //构建走势所选定的范围,
        val range = buildDateRange()
        val now = System.currentTimeMillis() / 1000L
        if (now < range.first.startInSecond || now > range.second.endInSecond) {
            return
        }
        if (sheets.isNotEmpty()) {
            // Links the live sheet to the last loaded sheet, before appending, via setLastSheet.
            latestSheet!!.setLastSheet(sheets[sheets.size - 1])
        }
        sheets.add(latestSheet!!)
    }

    /**
     * 构建时间范围
     */
    fun buildDateRange(): Pair<DateFilter, DateFilter> {
        val leftFilter: DateFilter
        val rightFilter: DateFilter

        // Both bounds must be set for the custom range to apply; otherwise both ends are rebuilt
        // from dateFilter.
        if (monthStartFilter != null && monthEndFilter != null) {
            leftFilter = monthStartFilter!!
            rightFilter = monthEndFilter!!
        } else {
            val time = Calendar.getInstance()

            //一般是近期二年等非年份选择器构造的时间, 由dateFilter计算
            leftFilter = dateFilter.startInSecond.let {
                time.setTimeInMillis(it * 1000)
                DateFilter.newMonthFilter(time[Calendar.YEAR], time[Calendar.MONTH] + 1)
            }
            // An all-time filter ends at DateFilter.newMonthFilter(), which takes no arguments,
            // instead of being derived from its endInSecond.
            rightFilter = if (dateFilter.isAllTime) {
                DateFilter.newMonthFilter()
            } else {
                dateFilter.endInSecond.let {
                    time.setTimeInMillis(it * 1000)
                    DateFilter.newMonthFilter(time[Calendar.YEAR], time[Calendar.MONTH] + 1)
                }
            }
        }
        return Pair(leftFilter, rightFilter)
    }

    /**
     * Tips are chosen in priority order: the debt tip first, then for non-VIP accounts one of
     * three trial tips. It returns null, hiding the tip, when none applies. The trial end is init
     * + trialDuration, in seconds.
     */
    fun buildTipsInfo(assetOverdueTip: Boolean): TipsInfo? {
        val now = System.currentTimeMillis() / 1000
        val init = PrefUtils.getLong("asset_record_init", 0)
        if (assetOverdueTip) {
            return TipsInfo(ResourceHelper.getResUrl("app/ic_alert_round.svg"), R.string.assettrend_tips_debt_title, R.string.assettrend_tips_debt_desc) {
                showTipsDialog()
            }
        } else if (!AccountManager.getInstance().isVip) {
            val trialDuration = 16070400L
            val fifteenDays = 1296000L
            val msg1 = R.string.assettrend_tips_try_vip_end
            val msg2 = R.string.assettrend_tips_try_vip_end_desc
            // The expired tip has no dismiss preference, so it is rebuilt on every load until the
            // account becomes VIP.
            if ((init + trialDuration) < now) {
                return TipsInfo(ResourceHelper.getResUrl("app/icon_vip_round.svg"), msg1, msg2) {
                    if (Router.run(it.getContext(), "appgoto://app.example/open_vip")) {
                        adapter.setTipsInfo(buildTipsInfo(false))
                        adapter.notifyItemChanged(0)
                    }
                }
            } else {
                // Despite its name, pastTime is the number of seconds left in the trial. Example:
                // with 1,000,000 left, which is below fifteenDays (1,296,000), the expiring tip
                // shows unless it was already acted on.
                val pastTime = (init + trialDuration) - now
                // Once the expiring tip's preference is set, this branch falls through to return
                // null. The tryv3 tip is not offered inside this window.
                if (pastTime < fifteenDays) {
                    if (!PrefUtils.getBoolean("assettrend_tips_try_will_expired", false)) {
                        return TipsInfo(ResourceHelper.getResUrl("app/icon_vip_round.svg"), R.string.assettrend_tips_try_vip_end4, R.string.assettrend_tips_try_vip_end_desc4) {
                            // The preference is saved only when Router.run reports success. The
                            // header is then rebuilt without the debt tip.
                            if (Router.run(it.getContext(), "appgoto://app.example/open_vip")) {
                                PrefUtils.putValue("assettrend_tips_try_will_expired", true)
                                adapter.setTipsInfo(buildTipsInfo(false))
                                adapter.notifyItemChanged(0)
                            }
                        }
                    }
                } else if (!AccountManager.getInstance().isVip && !PrefUtils.getBoolean("assettrend_tips_tryv3", false)) {
                    // The description text depends on DialogUtils.isAltMode().
                    return TipsInfo(ResourceHelper.getResUrl("app/icon_vip_round.svg"), R.string.assettrend_tips_try_vip_3, (if (DialogUtils.isAltMode()) R.string.assettrend_tips_try_vip_3_desc_2 else R.string.assettrend_tips_try_vip_3_desc)) {
                        if (Router.run(it.getContext(), "appgoto://app.example/open_vip")) {
                            PrefUtils.putValue("assettrend_tips_tryv3", true)
                            adapter.setTipsInfo(buildTipsInfo(false))
                            adapter.notifyItemChanged(0)
                        }
                    }
                }
            }
        }
        return null
    }

    fun showMonthPicker() {
        // The dialog always gets a year filter; a relative filter such as all time is replaced by
        // a new year filter first.
        var filter = dateFilter
        if (!filter.isYearFilter) {
            //选择器中的年份需要重置为年份过滤器
            filter = DateFilter.newYearFilter()
        }
        val dialog = ChooseMonthDialog(this, filter)
        dialog.setMaxYear(Calendar.getInstance().get(Calendar.YEAR))
        dialog.setOnChoosedListener { choosedFilter ->
            dialog.hide()

            // Choosing a year drops any drawer month range, so buildDateRange and refreshTitle
            // fall back to dateFilter.
            monthStartFilter = null
            monthEndFilter = null

            // The chosen year is written into the existing dateFilter object in place.
            dateFilter.setYearFilter(choosedFilter.year)
            refreshTitle()
            refreshData()
        }
        dialog.show()
    }

    fun refreshData() {
        // The snapshotLoaded flag is reset to false here and set true again in onGetData.
        snapshotLoaded = false
        recyclerView.startRefresh()
    }

    private fun bindFilterButtons() {
        fview<View>(R.id.iv_left) {
            // Taps are ignored while a load is running, so the year cannot change in the middle of
            // a request.
            if (recyclerView.isRefreshing) {
                return@fview
            }

            // From a relative filter, either arrow jumps to the current year instead of shifting.
            if (!dateFilter.isYearFilter) {
                dateFilter = DateFilter.newYearFilter(Calendar.getInstance().get(Calendar.YEAR))
            } else {
                dateFilter.setYearFilter(dateFilter.year - 1)
            }
            refreshTitle()
            refreshData()
        }

        fview<View>(R.id.iv_right) {
            if (recyclerView.isRefreshing) {
                return@fview
            }

            if (!dateFilter.isYearFilter) {
                dateFilter = DateFilter.newYearFilter(Calendar.getInstance().get(Calendar.YEAR))
            } else {
                dateFilter.setYearFilter(dateFilter.year + 1)
            }
            refreshTitle()
            refreshData()
        }
    }

    private fun refreshTitle() {
        // This re-registers the title click on every call; the click opens the month picker.
        val tv = fview<TextView>(R.id.tv_title) {
            showMonthPicker()
        }
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.switch_appbar, 0)

        var curYear = Calendar.getInstance().get(Calendar.YEAR)

        if (monthStartFilter != null && monthEndFilter != null) {
            val start = monthStartFilter!!
            val end = monthEndFilter!!
            val leftStr = DateFormatter.formatYearMonth(start.year, start.month)
            val rightStr = DateFormatter.formatYearMonth(end.year, end.month)
            tv.text = "$leftStr\n$rightStr"
            // For a custom range, the right arrow is judged by the year of the end month.
            curYear = end.year
        } else {
            if (dateFilter.isYearFilter) {
                tv.text = DateFormatter.formatYear(dateFilter.year)
                curYear = dateFilter.year
            } else if (dateFilter.isLatest1Years ||
                    dateFilter.isThis2Years ||
                    dateFilter.isThis3Years ||
                    dateFilter.isAllTime) {
                // Relative periods keep curYear at the current year, so the right arrow is
                // disabled.
                tv.text = DateFilter.getTitle(dateFilter.flag, thisActivity())
            }
        }

        // The right arrow is enabled only for past years. Example: showing 2023 in 2024 enables
        // it; showing 2024 disables it, which blocks stepping into future years.
        fview<View>(R.id.iv_right).isEnabled = curYear < Calendar.getInstance().get(Calendar.YEAR)
    }

    fun openDrawer() {
        val drawerLayout = fview<DrawerLayout>(R.id.drawerlayout)
        val callback = object : FilterDrawer.Callback {
            override fun onCallback(dateFilter: DateFilter,
                                    start: DateFilter?,
                                    end: DateFilter?) {
                monthStartFilter = start
                monthEndFilter = end
                // A copy is stored so that later in-place setYearFilter calls here do not change
                // the instance the drawer passed in.
                this@AssetTrendAct.dateFilter = DateFilter.copy(dateFilter)
                refreshTitle()
                refreshData()
            }
        }
        val drawer = FilterDrawer(drawerLayout, callback)
        drawer.open()
    }
}

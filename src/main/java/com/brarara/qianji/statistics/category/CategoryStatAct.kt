/*
 * Shows statistics for one category over a chosen year or month, using the category taken from the
 * intent and a date filter. Every load begins with recyclerView.startRefresh, whose listener calls
 * presenter.refresh. The resulting bills come back through onGetData and are bound into a grouped
 * adapter; its header draws the totals, a bar chart and, when there is enough data, a pie chart.
 * The date picker, the bill submit/delete receiver and onGetData coordinate through the shared
 * flags needReload, pendingReload and firstLoad. buildTitle, the refresh listener and the header
 * binder all dereference initCate, which parseInitData fills.
 */
package com.brarara.qianji.statistics.category

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import app.base.receiver.BaseActionReceiver
import app.base.receiver.LocalBroadcast

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.brarara.qianji.R
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.bill.detail.BillDetailDialog
import com.brarara.qianji.bill.group.BillGroup
import com.brarara.qianji.bill.group.DailyBillList
import com.brarara.qianji.bill.group.DayBillGroup
import com.brarara.qianji.bill.group.GroupedBillList
import com.brarara.qianji.bill.group.MonthBillList
import com.brarara.qianji.bill.group.MonthGroup
import com.brarara.qianji.chart.StatisticsChartHelper
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.ui.base.BaseActivity2
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter as BaseBillGroupAdapter
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import com.brarara.qianji.ui.bill.adapter.BudgetBillAdapter
import com.brarara.qianji.ui.bill.adapter.GroupBillAdapter
import com.brarara.qianji.widget.yearmonth.YearMonthItem
import com.brarara.qianji.widget.yearmonth.YearMonthPagerAdapter
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView

import java.util.ArrayList
import java.util.Calendar

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class CategoryStatAct : BaseActivity2(), CategoryStatView {

  /**
   * Starts as a month filter, but onCreate switches it to the current year before the first load,
   * so the first adapter built is the month-grouped GroupBillAdapter.
   */
  private var dateFilter: DateFilter = DateFilter.newMonthFilter()
  /**
   * Category under study; filled by parseInitData and dereferenced with !! by buildTitle, the
   * refresh listener and the header binder.
   */
  private var initCate: Category? = null
  lateinit var fragmentHelper: FragmentContainerHelper
  /**
   * Passed to presenter.refresh on every refresh and set to true just after, so only refreshes
   * started right after a path clears it receive false; the first refresh also gets false because
   * the field starts false.
   */
  private var needReload = false
  /**
   * True from the start of each refresh until the header binds once, so the bar chart helper sees
   * true only on the first header bind after a refresh.
   */
  private var firstLoad = true
  /**
   * Set when a date is picked while a refresh is running; onGetData then starts one more refresh
   * once the running one ends.
   */
  private var pendingReload = false

  private lateinit var recyclerView: PtrRecyclerView
  private var billSheet: BillDetailDialog? = null

  private lateinit var presenter: CategoryStatPresenter
  /**
   * Used here only to delete a bill confirmed from the preview sheet.
   */
  private var billPresenter: BaseBillPresenter<CategoryStatView> = BaseBillPresenter(this)

  // reloads the list whenever a bill is submitted or deleted elsewhere
  private inner class BillChangeReceiver : BaseActionReceiver() {
    // Submit and delete are handled alike; unlike a date selection, this starts a refresh without
    // checking whether one is already running.
    override fun handleAction(intent: Intent) {
      when (intent.action) {
        "com.free2017.broadcast.bill.delete", "com.free2017.broadcast.bill.submit" -> {
          needReload = false
          recyclerView.startRefresh()
        }
      }
    }
  }

  private val billChangeReceiver: BillChangeReceiver = BillChangeReceiver()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Replaces the field's month filter so the screen opens on the whole current year.
    dateFilter.setYearFilter(Calendar.getInstance().get(Calendar.YEAR))
    setTitle(buildTitle())

    toolbar.setOnClickListener { recyclerView.smoothScrollToPosition(0) }

    initIndicator()
    val swipeRefresh = fview<SwipeRefreshLayout>(R.id.refresh_layout)
    recyclerView = fview<PtrRecyclerView>(R.id.recyclerview)
    recyclerView.bindSwipeRefresh(swipeRefresh)
    recyclerView.setOnPtrListener(object : OnPtrListener {
      override fun onRefresh() {
        firstLoad = true
        // firstLoad is reset before the request so the next header bind passes true to the bar
        // chart helper.
        presenter.refresh(initCate!!, dateFilter, needReload)
        needReload = true
      }

      override fun onLoadMore() {

      }
    })

    // Must exist before startRefresh below, since the refresh listener calls it.
    presenter = CategoryStatPresenterImpl(this)
    attachPresenter(presenter)
    recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    // An empty list installs the adapter for the current year filter before any data arrives, so
    // later header binds and data-set updates have an adapter to cast.
    updateBillAdapter(ArrayList<Bill>())
    recyclerView.startRefresh()
    LocalBroadcast.register(billChangeReceiver, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete")
  }

  private fun getBillData2(): GroupedBillList<BillGroup> {
    // Expects the installed adapter to be a BaseBillAdapter; both the header and the data-set
    // update path read the grouped list through it.
    return (recyclerView.adapter as BaseBillGroupAdapter<BillGroup>).billList
  }

  //bind统计数据
  private fun updateBillAdapter(billList: List<Bill>) {
    // The adapter is replaced only when the filter kind changes: going from a year to a month
    // installs a BudgetBillAdapter over a DailyBillList, while moving between two months keeps the
    // adapter and only swaps its bill list.
    val adapter = recyclerView.adapter
    var updateDataSet = false
    if (dateFilter.isYearFilter) {
      if (adapter is GroupBillAdapter == false) {
        val data = MonthBillList(-1L)
        data.billList = billList
        val adp = GroupBillAdapter(data, false)
        // Each new adapter gets a fresh header callback, so the pie section state kept in that
        // callback starts over with it.
        adp.headerView = createHeaderCallback()
        adp.setOnBillAdapterListener(object : BillAdapterListener<MonthGroup> {
          // Only bill taps open a preview; day, BaoXiao and budget taps do nothing.
          override fun onBillClicked(parent: View, bill: Bill, pos: Int) {
            showBillPreview(bill)
          }

          override fun onBillDayClicked(parent: View?, group: MonthGroup?, pos: Int) {

          }

          override fun onBaoXiaoClicked(parent: View?, amount: Double) {

          }

          override fun onBudgetClick(parent: View, pos: Int) {

          }
        })
        recyclerView.adapter = adp
      } else {
        updateDataSet = true
      }
    } else if (dateFilter.isMonthFilter && adapter is BudgetBillAdapter == false) {
      val dataList = DailyBillList(-1L)
      dataList.billList = billList
      val adp = BudgetBillAdapter(dataList, false, null)
      adp.headerView = createHeaderCallback()
      adp.setOnBillAdapterListener(object : BillAdapterListener<DayBillGroup> {
        override fun onBillDayClicked(parent: View?, group: DayBillGroup?, pos: Int) {
        }

        override fun onBillClicked(parent: View, bill: Bill, pos: Int) {
          showBillPreview(bill)
        }

        override fun onBudgetClick(parent: View, pos: Int) {

        }

        override fun onBaoXiaoClicked(parent: View?, amount: Double) {
        }
      })
      recyclerView.adapter = adp
    } else {
      updateDataSet = true
    }

    //update dataset
    if (updateDataSet) {
      // Swaps the bills on the existing grouped list and redraws, keeping the adapter and its
      // header callback.
      val data = getBillData2()
      data.billList = billList
      adapter?.notifyDataSetChanged()
    }
  }

  private inner class MyHeaderCallback : HeaderView {
    /**
     * Inflated from the ViewStub on first need and kept, so later binds show or hide it instead of
     * inflating again.
     */
    private var statHeader: View? = null

    override fun getItemView(parent: ViewGroup?, pos: Int): View {
      return ViewAnimUtils.inflateForHolder(parent, R.layout.layout_stat_date_header)
    }

    override fun onBindItemView(view: View?) {
      bindStat(view!!)
    }

    private fun bindStat(headerView: View) {
      val barChart: BarChart = headerView.findViewById<BarChart>(R.id.bar_chart)
      val grouped2 = getBillData2()
      val appCate = initCate
      // Whether the category counts as spending decides if totals come from spend or income.
      val isSpend = appCate!!.isSpend
      val totalAmount = if (isSpend) grouped2.totalSpend else grouped2.totalIncome
      val count = grouped2.countOfBills()
      headerView.findViewById<TextView>(R.id.stat_item1_title).setText(R.string.stat_date_count_total)
      ViewAnimUtils.showMoney(headerView.findViewById<TextView>(R.id.stat_item1_value), totalAmount)

      headerView.findViewById<TextView>(R.id.stat_item2_title).setText(R.string.stat_date_count_bills_count)
      headerView.findViewById<TextView>(R.id.value2).text = grouped2.countOfBills().toString()
      headerView.findViewById<TextView>(R.id.stat_item3_title).setText(R.string.stat_date_count_bills_month_avg)
      // Divides by the bill count, floored at 1 so an empty list avoids division by zero; e.g. a
      // total of 300 over 4 bills shows 75, and 0 bills shows the total unchanged.
      val avg = totalAmount / maxOf(count, 1)
      ViewAnimUtils.showMoney(headerView.findViewById<TextView>(R.id.stat_item3_value), avg)

      // Recomputes per-day and per-month figures from the bills now in the adapter, bounded by the
      // filter's start and end seconds.
      val totalStat = BillRepository().processStat(dateFilter, grouped2.billList, dateFilter.getStartInSecond(), dateFilter.getEndInSecond())

      //bind chart
      if (dateFilter.isMonthFilter) {
        // A month filter charts daily values, a year filter monthly ones.
        CategoryBarChartHelper.showMonthData(totalStat.dayStatistics, barChart, isSpend, firstLoad)
      } else if (dateFilter.isYearFilter) {
        CategoryBarChartHelper.showYearData(totalStat.monthStatistics, barChart, isSpend, firstLoad)
      }

      firstLoad = false

      // Pie chart
      var created = false
      val list = grouped2.categoryStats
      // The pie chart appears only for two or more category stats; with one stat, an earlier
      // inflated section is hidden.
      if (list.size >= 2) {
        if (statHeader == null) {
          val stub = headerView.findViewById<ViewStub>(R.id.view_stub)
          created = true
          // created is true only on this first inflation and is passed on to the pie chart helper.
          statHeader = stub.inflate()
        } else {
          ViewAnimUtils.showView(statHeader!!)
        }

        val pieChart = statHeader!!.findViewById<PieChart>(R.id.pie_chart)
        StatisticsChartHelper.showCategoryStatSheetPieChart(pieChart, list.values.toList(), totalAmount.toDouble(), 0, appCate.type, created)
      } else {
        if (statHeader != null) {
          ViewAnimUtils.goneView(statHeader!!)
        }
      }

    }
  }

  private fun createHeaderCallback(): HeaderView {
    return MyHeaderCallback()
  }

  /**
   * A null list leaves the adapter unchanged; a null list or noMoreData ends the refresh
   * indicator, and only then is a date picked during the refresh loaded.
   */
  override fun onGetData(billList: List<Bill>?, noMoreData: Boolean) {
    if (billList != null) {
      updateBillAdapter(billList)
    }

    if (billList == null || noMoreData) {
      recyclerView.onRefreshComplete()
      if (pendingReload) {
        pendingReload = false
        needReload = false
        // needReload is cleared so this follow-up is requested like any other date-change refresh.
        recyclerView.startRefresh()
      }
    }
  }

  override fun onDestroy() {
    // Pairs with the registration at the end of onCreate.
    LocalBroadcast.unregister(billChangeReceiver)
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    // Closes any open bill sheet when the screen leaves the foreground.
    dismissBillSheet()
  }

  override fun getLayout(): Int {
    return R.layout.act_category_stat
  }

  override fun parseInitData(): Boolean {
    // Returns false when the intent has no "data" category; the later !! uses of initCate depend
    // on this.
    initCate = intent.getParcelableExtra("data")
    return initCate != null
  }

  private fun dismissBillSheet(): Boolean {
    // Dismisses the sheet only if one exists and is visible.
    if (billSheet != null && billSheet!!.isVisible) {
      billSheet!!.dismiss()
    }
    return false
  }

  private fun showBillPreview(bill: Bill?) {
    if (dismissBillSheet()) return

    // A new sheet is created for every preview. Its delete action opens a confirmation alert and
    // closes the sheet at once; billPresenter.deleteBill runs only if the alert is confirmed.
    billSheet = BillDetailDialog()
    billSheet!!.setCallback(object : BillDetailDialog.Companion.DeleteCallback() {
      override fun onDeleteClicked(sheet: BillDetailDialog, bill: Bill) {
        showDialog(DialogHelper.buildSimpleAlertDialog(thisActivity(), R.string.plz_make_sure, R.string.delete_bill_msg, DialogInterface.OnClickListener { dialog, which -> billPresenter.deleteBill(bill, null) }))
        dismissBillSheet()
      }
    })
    billSheet?.show(bill, supportFragmentManager, "bill_preview")
  }

  private fun buildTitle(): String {
    var date: String
    if (dateFilter.isYearFilter) {
      // A year filter uses the formatted year string; a month filter joins year and month with a
      // hyphen, e.g. name N with year Y and month M gives "N (Y-M)".
      date = getString(R.string.stat_chart_year_desc, dateFilter.getYear())
    } else {
      date = "" + dateFilter.getYear() + "-" + dateFilter.month
    }
    return initCate!!.name + " (" + date + ")"
  }

  private fun initIndicator() {
    val indicator = fview<View>(R.id.indicator) as MagicIndicator
    fragmentHelper = FragmentContainerHelper(indicator)
    val commonNavigator = CommonNavigator(this)
    commonNavigator.setScrollPivotX(0.35f)
    commonNavigator.adapter = YearMonthPagerAdapter(object : YearMonthPagerAdapter.OnYearMonthSelectedListener {
      // The filter and title update on every selection. A new refresh starts now when none is
      // running, otherwise once the running one completes; clearing needReload first marks it as a date change.
      override fun onSelected(node: YearMonthItem, pos: Int, lastSelectedIndex: Int) {
        // Moves the indicator to the picked tab before the filter changes.
        fragmentHelper.handlePageSelected(pos)
        if (node.isYear) {
          dateFilter.setYearFilter(node.year)
        } else {
          dateFilter.setMonthFilter(node.year, node.month)
        }
        setTitle(buildTitle())
        if (!recyclerView.isRefreshing) {
          needReload = false
          recyclerView.startRefresh()
        } else {
          pendingReload = true
        }
      }
    })
    indicator.navigator = commonNavigator
  }

}

/*
 * Shows one filter's bills (a category, asset, tag, tag group or bill type) for a chosen date
 * range, with a statistics header above the bill list. start() puts the filters in the intent, and
 * parseInitData reads them back. A pull-to-refresh asks CategoryStatPresenter to load bills;
 * onGetData hands them to setBills, which installs or reuses a year or month adapter whose
 * StatHeader redraws the stat grid, bar chart and pie chart from getBillGroup(). The shared fields
 * dateFilter, firstLoad, batchMode and selectedTagIds tie these paths together. firstLoad is set
 * on refresh and cleared only after the header has chosen its initial chart modes.
 */
package com.brarara.qianji.statistics.singlestat

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarara.qianji.ui.base.BaseActivity2
import batch.BatchPanel
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter as BaseBillGroupAdapter
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import com.brarara.qianji.ui.bill.adapter.BudgetBillAdapter as MonthBillAdapter
import com.brarara.qianji.ui.bill.adapter.GroupBillAdapter as YearBillAdapter
import com.brarara.qianji.bill.group.BillGroup as BillDay
import com.brarara.qianji.bill.group.GroupedBillList as BillGroup
import com.brarara.qianji.bill.group.DayBillGroup as MonthBillDay
import com.brarara.qianji.bill.group.DailyBillList as MonthBillGroup
import com.brarara.qianji.bill.group.MonthGroup as YearBillDay
import com.brarara.qianji.bill.group.MonthBillList as YearBillGroup
import app.base.receiver.BaseActionReceiver
import app.base.receiver.LocalBroadcast
import com.brarara.qianji.broadcast.BroadcastSender
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.flexbox.FlexboxLayout
import com.brarara.qianji.R
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.data.bill.BillRepository as BillStatHelper
import com.brarara.qianji.data.db.dbhelper.TagDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.filter.filters.AssetsFilter
import com.brarara.qianji.filter.filters.BaseFilter
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.CategoryFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.filter.filters.TagGroupFilter
import com.brarara.qianji.filter.filters.TagsFilter
import com.brarara.qianji.filter.filters.TypesFilter
import com.brarara.qianji.ui.bill.batch.BillBatchDeleteActivity
import com.brarara.qianji.ui.bill.batch.BillBatchModifyActivity
import com.brarara.qianji.ui.view.SwitchButton
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import config.BillImageConfig
import com.brarara.qianji.bill.search.filter.TimeFilterPanel as DateFilterDropdown
import flagsheet.FlagBillListSheet
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView as BillHeader
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.DialogHelper
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import java.util.ArrayList
import java.util.Calendar
import com.brarara.qianji.widget.yearmonth.YearMonthPagerAdapter as MonthNavigatorAdapter
import com.brarara.qianji.widget.yearmonth.YearMonthItem as MonthNode
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.brarara.qianji.chart.StatisticsChartHelper as PieChartHelper
import com.brarara.qianji.bill.detail.BillDetailDialog as BillPreviewSheet
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import stat.CategoryStatPresenter
import stat.CategoryStatView
import com.brarara.qianji.statistics.category.CategoryBarChartHelper as ChartHelper
import com.brarara.qianji.statistics.bill.bean.BillStatistics as StatSummary
import statitem.StatItem
import statitem.StatItemAdapter
import statitem.StatItemsBuilder
import tagview.TagViewHelper
import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import app.ui.dialog.ViewUtils

class SingleStatAct :
  BaseActivity2(),
  CategoryStatView {

  /**
   * Intent extra keys shared by start() and parseInitData(). The main filter is required; the date
   * filter is optional.
   */
  companion object {
    const val EXTRA_MAIN_FILTER = "extra_main_filter"
    const val EXTRA_DATE_FILTER = "extra_date"

    /**
     * When dateFilter is null its extra is left out, so the activity keeps the initial
     * DateFilter.newYearFilter() value of its field.
     */
    fun start(
      context: Context,
      mainFilter: BaseFilter<String>,
      dateFilter: DateFilter?
    ) {
      val intent = Intent(context, SingleStatAct::class.java)
      if (dateFilter != null) {
        intent.putExtra(EXTRA_DATE_FILTER, dateFilter)
      }
      intent.putExtra(EXTRA_MAIN_FILTER, mainFilter)
      context.startActivity(intent)
    }

  }

  /**
   * Assigned in parseInitData before onCreate's body uses it. Later code checks it with is and
   * then casts it to CategoryFilter, AssetsFilter, TagsFilter, TagGroupFilter or TypesFilter.
   */
  private lateinit var mainFilter: BaseFilter<String>
  /**
   * The dropdown replaces this with a new object. The month indicator changes it in place through
   * setYearFilter/setMonthFilter. Either way the next refresh reads it.
   */
  private var dateFilter = DateFilter.newYearFilter()

  private lateinit var recyclerView: PtrRecyclerView
  private lateinit var presenter: CategoryStatPresenter

  /**
   * True while the next header bind may pick initial spend/income chart modes and tell the chart
   * helpers this is a first draw. onRefresh sets it, and bindStatItems clears it after both charts
   * are drawn.
   */
  private var firstLoad: Boolean = true
  private var billSheet: BillPreviewSheet? = null
  /**
   * Changed only by enterBatchMode/exitBatchMode. It decides whether a bill click toggles
   * selection or opens the preview.
   */
  var batchMode: Boolean = false
  lateinit var fragmentHelper: FragmentContainerHelper
  lateinit var monthAdapter: MonthNavigatorAdapter

  private var batchPanelView: View? = null
  private var batchPanel: BatchPanel? = null

  /**
   * Used only by the preview sheet's delete confirmation.
   */
  private var billPresenter = BaseBillPresenter(this)

  private var dateDropdown: DateFilterDropdown? = null

  /**
   * The unfiltered result of the last load. It is kept only for tag filters so chip selection can
   * re-filter without reloading.
   */
  private var allBills: List<Bill> = emptyList()
  /**
   * Extra tag ids the user picked on top of the main tag filter. A bill must carry every one of
   * them to stay in the list.
   */
  private val selectedTagIds = mutableSetOf<String>()
  /**
   * Tag id to Tag for every tag shown as a chip. It is rebuilt on each tag-filter load.
   */
  private var tagMap: Map<String, Tag> = emptyMap()

  /**
   * Pairs with the showView in showDateDropdown and runs when the dropdown is dismissed.
   */
  private fun hideFilterHint() {
    ViewAnimUtils.goneView(fview(R.id.filter_hint))
  }

  private fun scrollToTop() {
    recyclerView.smoothScrollToPosition(0)
  }

  /**
   * Opened from the info view in updateTagSection. The message is built from the first tag of the
   * main filter.
   */
  private fun confirmRemoveTag(mainTag: Tag) {
    val message = getString(R.string.tip_tag_remove, mainTag.name)
    val title = getString(R.string.tip_attention)
    val dialog = DialogHelper.buildSimpleConfirmDialog(
      thisActivity(),
      title,
      message
    )
    dialog.show()
  }

  /**
   * Default menu. updateMenu swaps between this and the chart menu.
   */
  override fun getMenuRes(): Int {
    return R.menu.stat_single_menu
  }

  override fun getLayout(): Int {
    return R.layout.act_single_stat
  }

  /**
   * Returns false when the main-filter extra is absent, true otherwise. The date extra overrides
   * the default only when it is present.
   */
  override fun parseInitData(): Boolean {
    val filter = intent.getParcelableExtra<BaseFilter<String>>(EXTRA_MAIN_FILTER) ?: return false
    mainFilter = filter
    if (intent.hasExtra(EXTRA_DATE_FILTER)) {
      dateFilter = intent.getParcelableExtra(EXTRA_DATE_FILTER)
    }
    return true
  }

  /**
   * Order matters here. The presenter is assigned before startRefresh so the refresh listener can
   * call it. setBills with an empty list installs an adapter and header before any data arrives,
   * so getBillGroup() always finds an adapter.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    toolbar.setOnClickListener {
      scrollToTop()
    }

    initMonthIndicator()

    setTitle(buildTitle())
    updateSubtitle()

    val swipeLayout = fview(R.id.swipe_layout) as SwipeRefreshLayout
    recyclerView = fview(R.id.swipe_target) as PtrRecyclerView
    recyclerView.bindSwipeRefresh(swipeLayout)
    recyclerView.setOnPtrListener(object : OnPtrListener {
      override fun onLoadMore() {
      }

      // Resets firstLoad so the header chooses spend or income chart modes again for the new data.
      override fun onRefresh() {
        firstLoad = true
        presenter.refresh(mainFilter, dateFilter)
      }
    })
    presenter = CategoryStatPresenterImpl(this)
    attachPresenter(presenter)

    recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    // Installs the adapter and StatHeader for the current dateFilter with no bills yet.
    setBills(ArrayList())
    recyclerView.startRefresh()

    // Each listed action makes actionReceiver restart the refresh. The receiver is unregistered in
    // onDestroy.
    BroadcastSender.register(
      actionReceiver,
      "com.free2017.broadcast.bill.submit",
      "com.free2017.broadcast.bill.delete"
    )
    initBatchPanel()
  }

  /**
   * Wires the batch panel only when its view exists. Each panel button maps to a method of this
   * activity that works on the adapter's selection.
   */
  private fun initBatchPanel() {
    val batchPanelStub = fview<View>(R.id.bill_batch_panel_stub)
    if (batchPanelStub != null) {
      batchPanelView = batchPanelStub
      batchPanel = BatchPanel(batchPanelStub)
      batchPanel?.setCallback(object : BatchPanel.Callback {
        override fun onCancelClicked() {
          exitBatchMode()
        }

        // Toggles selection. If not every bill in the group is selected, it selects all; otherwise
        // it clears. For example, 3 of 5 selected becomes 5; 5 of 5 becomes 0.
        override fun onSelectAllClicked() {
          val adapter = recyclerView.adapter as? BaseBillGroupAdapter<*>
          if (adapter != null) {
            val isSelectAll = adapter.selectedCount != adapter.billList.billList.size
            adapter.setSelectAll(isSelectAll)
          }
        }

        override fun onDeleteClicked(bills: List<Bill>) {
          deleteSelectedBills(bills)
        }

        override fun onModifyClicked(bills: List<Bill>) {
          modifySelectedBills(bills)
        }

        override fun onDownloadImagesClicked(bills: List<Bill>) {
          downloadSelectedImages(bills)
        }
      })
      ViewUtils.setupBottomPanel(batchPanelView)
    }
  }

  /**
   * Pushes the adapter's selected count and bills to the panel. Nothing happens if the panel or a
   * bill adapter is missing.
   */
  private fun updateBatchCount() {
    batchPanel?.let {
      val adapter = recyclerView.adapter as? BaseBillGroupAdapter<*>
      adapter?.let { adapterCopy ->
        val selectedCount = adapterCopy.selectedCount
        val selectedBills = adapterCopy.selectedBillsList
        it.updateSelectedCount(selectedCount, selectedBills)
      }
    }
  }

  /**
   * The guard makes repeated long clicks harmless. Entering also slides the panel up and hides the
   * filter hint.
   */
  private fun enterBatchMode() {
    if (batchMode) return
    batchMode = true
    val adapter = recyclerView.adapter as? BaseBillGroupAdapter<*>
    adapter?.enterBatchMode()
    ViewAnimUtils.showViewFromBottomFast(batchPanelView)
    fview<View>(R.id.filter_hint).visibility = View.GONE
  }

  /**
   * Mirror of enterBatchMode. The adapter leaves batch mode and the panel slides down.
   */
  private fun exitBatchMode() {
    if (!batchMode) return
    batchMode = false
    val adapter = recyclerView.adapter as? BaseBillGroupAdapter<*>
    adapter?.exitBatchMode()
    ViewAnimUtils.hideViewToBottomFast(batchPanelView)
  }

  /**
   * An empty selection shows a toast and stops. Batch mode ends only when the delete screen
   * reports it was started.
   */
  private fun deleteSelectedBills(bills: List<Bill>) {
    if (bills.isEmpty()) {
      ToastUtils.instance().show(this, "请先选择要删除的账单")
      return
    }
    val started = BillBatchDeleteActivity.start(this, bills)
    if (started) {
      exitBatchMode()
    }
  }

  /**
   * Unlike delete, this path does not check for an empty selection before starting the modify
   * screen.
   */
  private fun modifySelectedBills(bills: List<Bill>) {
    val started = BillBatchModifyActivity.start(this, bills)
    if (started) {
      exitBatchMode()
    }
  }

  /**
   * With no bills selected it shows a toast and returns.
   */
  private fun downloadSelectedImages(bills: List<Bill>) {
    if (bills.isEmpty()) {
      ToastUtils.instance().show(this, "请先选择要下载图片的账单")
      return
    }
    ToastUtils.instance().show(this, "批量下载图片功能开发中...")
  }

  /**
   * Decides whether onGetData keeps unfiltered bills and builds tag chips.
   */
  fun isTagFilter(): Boolean {
    return mainFilter is TagsFilter
  }

  /**
   * Each new adapter gets a fresh StatHeader, so cached chart views and mode indices start over
   * whenever setBills swaps adapter types.
   */
  fun createHeader(): StatHeader {
    return StatHeader()
  }

  /**
   * Header row of the bill list. Each bind rebuilds the stat grid and both charts from the
   * activity's current bill group. The stats view, toggles and chart are looked up once and cached
   * in fields.
   */
  inner class StatHeader : BillHeader {

    /**
     * Inflated once from a ViewStub in showPieToggle. It stays null until the first pie bind.
     */
    private var statsView: View? = null
    private var pieToggle: SwitchButton? = null

    private var barChart: BarChart? = null
    private var barToggle: SwitchButton? = null

    /**
     * 0 means spending and 1 means income, for the pie and bar charts respectively.
     */
    private var pieModeIndex: Int = 0
    private var barModeIndex: Int = 0

    /**
     * Acts only for a category filter. It builds a Book from the category's user and book ids to
     * get a BookFilter, then opens FlagBillListSheet with the group's flag totals and mode
     * argument 1.
     */
    private fun openBudgetFlagSheet(activity: SingleStatAct, bill: BillGroup<*>, view: View) {
      if (activity.mainFilter is CategoryFilter) {
        val category = (activity.mainFilter as CategoryFilter).first()
        val book = Book()
        book.setUserid(category.userId)
        book.setBookId(category.bookId)
        val bookFilter = BookFilter.valueOf(book.bookId)
        FlagBillListSheet
          .newInstance(
            activity.dateFilter,
            bookFilter,
            bill.stat.totalFlagBudget,
            bill.stat.totalFlagCount,
            1,
            activity.mainFilter as CategoryFilter
          ).show(
            activity.supportFragmentManager,
            "bill_list_sheet_by_flag"
          )
      }
    }

    /**
     * Same as openBudgetFlagSheet except the mode argument is 2. Both sheets use the same fragment
     * tag.
     */
    private fun openCountFlagSheet(activity: SingleStatAct, bill: BillGroup<*>, view: View) {
      if (activity.mainFilter is CategoryFilter) {
        val category = (activity.mainFilter as CategoryFilter).first()
        val book = Book()
        book.setUserid(category.userId)
        book.setBookId(category.bookId)
        val bookFilter = BookFilter.valueOf(book.bookId)
        FlagBillListSheet
          .newInstance(
            activity.dateFilter,
            bookFilter,
            bill.stat.totalFlagBudget,
            bill.stat.totalFlagCount,
            2,
            activity.mainFilter as CategoryFilter
          ).show(
            activity.supportFragmentManager,
            "bill_list_sheet_by_flag"
          )
      }
    }

    override fun getItemView(
      viewGroup: ViewGroup?,
      viewType: Int
    ): View {
      return ViewAnimUtils.inflateForHolder(
        viewGroup,
        R.layout.header_single_stat
      )
    }

    /**
     * The view is asserted non-null; every bind recomputes the whole header.
     */
    override fun onBindItemView(view: View?) {
      this.bindStatItems(view!!)
    }

    /**
     * Items are built in this order: the builder's items with their flag-sheet clicks, the bill
     * count, then for category filters a per-bill average and a month or day average. The grid
     * adapter is replaced on every bind. The bar chart is drawn before the pie chart, and
     * firstLoad is cleared last.
     */
    fun bindStatItems(view: View) {
      val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
      val billGroup = this@SingleStatAct.getBillGroup()
      val items =
        StatItemsBuilder.getStatItems(
          this@SingleStatAct.thisActivity(),
          billGroup,
          View.OnClickListener {
            this.openCountFlagSheet(this@SingleStatAct, billGroup, it)
          },
          View.OnClickListener {
            this.openBudgetFlagSheet(this@SingleStatAct, billGroup, it)
          }
        )
      // Counts the group's current bills, which for a tag filter are the chip-filtered ones.
      items.add(
        StatItem(
          R.string.statistics_total_bills,
          "" + billGroup.billList.size
        )
      )

      // 计算每一笔的均值
      if (this@SingleStatAct.mainFilter is CategoryFilter) {
        // The category's type picks spend or income totals. A category that is neither keeps total
        // 0 and count 1, giving an average of 0.
        var totalMoney = 0.0
        var averageCount = 1

        val category = (this@SingleStatAct.mainFilter as CategoryFilter).first()
        if (category.isSpend) {
          totalMoney = billGroup.totalSpend
          averageCount = billGroup.stat.spendCount
        } else if (category.isIncome) {
          totalMoney = billGroup.totalIncome
          averageCount = billGroup.stat.incomeCount
        }

        // Guards division by zero. For example, totalSpend 300 over 4 spend bills gives 75, and 0
        // bills gives 0.
        val perAvg = if (averageCount > 0) totalMoney / averageCount else 0.0
        items.add(
          StatItem(
            R.string.statistics_average,
            ViewAnimUtils.formatMoneyInBase(perAvg),
            onClickListener = View.OnClickListener {
              this.showAverageDetail(
                this@SingleStatAct,
                category,
                billGroup,
                totalMoney,
                averageCount,
                perAvg,
                this,
                it
              )
            }
          )
        )

        // For the current year, months are counted up to the current one (Calendar.MONTH is
        // zero-based, hence +1); any other year uses 12. Viewing the current year in March, a
        // total of 300 averages 100 a month.
        if (this@SingleStatAct.dateFilter.isYearFilter) {
          val instance = Calendar.getInstance()
          var monthCount = 12
          if (instance.get(Calendar.YEAR) == this@SingleStatAct.dateFilter.year) {
            monthCount = instance.get(Calendar.MONTH) + 1
          }

          val monthAvg = totalMoney / monthCount
          items.add(
            StatItem(
              R.string.statistics_month_average,
              ViewAnimUtils.formatMoneyInBase(monthAvg),
              onClickListener = View.OnClickListener {
                this.showMonthAverageDetail(
                  this@SingleStatAct,
                  monthCount,
                  category,
                  totalMoney,
                  monthAvg,
                  this,
                  it
                )
              }
            )
          )
        } else if (this@SingleStatAct.dateFilter.isMonthFilter) {
          // The current month divides by today's day of month. Any other month divides by its full
          // length; for example February 2024 gives 29. Other date filters add no time average.
          val instance = Calendar.getInstance()
          val dayCnt: Int
          if (instance.get(Calendar.YEAR) == this@SingleStatAct.dateFilter.year &&
            instance.get(Calendar.MONTH) + 1 == this@SingleStatAct.dateFilter.month
          ) {
            dayCnt = instance.get(Calendar.DATE)
          } else {
            // The day is set to 1 before the year and month. Otherwise, on the 31st, moving to a
            // shorter month would make Calendar roll over into the next month.
            instance.set(Calendar.DATE, 1)
            instance.set(Calendar.YEAR, this@SingleStatAct.dateFilter.year)
            instance.set(Calendar.MONTH, this@SingleStatAct.dateFilter.month - 1)
            dayCnt = instance.getActualMaximum(Calendar.DATE)
          }
          val dayAvg = totalMoney / dayCnt
          items.add(
            StatItem(
              R.string.statistics_day_average,
              ViewAnimUtils.formatMoneyInBase(dayAvg),
              onClickListener = View.OnClickListener {
                this.showDayAverageDetail(
                  this@SingleStatAct,
                  dayCnt,
                  category,
                  totalMoney,
                  dayAvg,
                  this,
                  it
                )
              }
            )
          )
        }
      }

      // The 3-column grid manager is created only once for this header view.
      if (recyclerView.layoutManager == null) {
        val layoutManager =
          GridLayoutManager(
            view.context,
            3
          )
        recyclerView.layoutManager = layoutManager
      }
      recyclerView.adapter = StatItemAdapter(items)
      this.bindBarSection(view)
      this.bindPieSection(view)

      // Later binds, such as after chip changes, keep the modes the user picked on the toggles.
      this@SingleStatAct.firstLoad = false
    }

    /**
     * Used for category filters. The category's type fixes spend or income, so the toggle is
     * hidden. Type 0 takes the spend total; anything else takes income. showPieToggle runs first
     * because statsView!! depends on its inflation.
     */
    fun showCategoryPie(
      view: View,
      data: BillGroup<*>
    ) {
      val category = (this@SingleStatAct.mainFilter as CategoryFilter).first()
      val categoryStats = data.getCategoryStats(category.type)
      this.showPieToggle(view, true)
      ViewAnimUtils.goneView(this.pieToggle)
      val totalMoney = if (category.type == 0) data.stat.totalSpend() else data.stat.totalIncome()
      val chartView = statsView!!.findViewById<PieChart>(R.id.chart_view)
      PieChartHelper.showCategoryStatSheetPieChart(
        chartView,
        categoryStats.values.toList(),
        totalMoney,
        0,
        category.type,
        this@SingleStatAct.firstLoad,
      )
    }

    /**
     * On first load, a range with no spending but some income switches to income mode and selects
     * the toggle; for example, spend 0 and income 500 gives index 1. Afterwards pieModeIndex
     * chooses both the stats map and the total, with any nonzero value meaning income.
     */
    fun showAllPie(
      view: View,
      data: BillGroup<*>
    ) {
      this.showPieToggle(view, true)
      ViewAnimUtils.showView(this.pieToggle)
      if (this@SingleStatAct.firstLoad) {
        val spend = data.stat.totalSpend()
        val income = data.stat.totalIncome()
        if (spend <= 0.0 && income > 0.0) {
          this.pieModeIndex = 1
          this.pieToggle?.setSelect(1)
        }
      }

      val spendStat = data.getCategoryStats(0)
      val incomeStat = data.getCategoryStats(1)
      val ctype = this.pieModeIndex
      val stats = if (ctype != 0) incomeStat else spendStat
      val total =
        if (ctype == 0) data.stat.totalSpend() else data.stat.totalIncome()
      val chartView = statsView!!.findViewById<PieChart>(R.id.chart_view)
      PieChartHelper.showCategoryStatSheetPieChart(
        chartView,
        stats.values.toList(),
        total,
        0,
        this.pieModeIndex,
        this@SingleStatAct.firstLoad,
      )
    }

    /**
     * The switch listener is re-registered on each bind and captures that bind's data. Switch
     * index 0 maps to spending and any other index to income.
     */
    fun bindPieSection(view: View) {
      val data = this@SingleStatAct.getBillGroup()
      if (this@SingleStatAct.mainFilter is CategoryFilter) {
        this.showCategoryPie(view, data)
      } else {
        this.showAllPie(view, data)
        this.pieToggle?.let {
          it.visibility = View.VISIBLE
          it.setOnSwitchChangedListener { i ->
            this.pieModeIndex = if (i == 0) 0 else 1
            this.showAllPie(view, data)
          }
        }
      }
    }

    /**
     * Stats come from BillStatHelper.processStat over the dateFilter window in seconds. On first
     * load spending wins if nonzero, else income selects the toggle. If both are zero,
     * barModeIndex keeps its previous value. The listener redraws from this bind's stat.
     */
    fun bindBarSection(view: View) {
      if (barChart == null) {
        barChart = view.findViewById(R.id.baris_chart)
      }
      if (barToggle == null) {
        barToggle = view.findViewById(R.id.bar_toggle)
      }
      val data = this@SingleStatAct.getBillGroup()
      val stat = BillStatHelper().processStat(
        this@SingleStatAct.dateFilter,
        data.billList,
        this@SingleStatAct.dateFilter.startInSecond,
        this@SingleStatAct.dateFilter.endInSecond,
      )

      // set init bar mode.
      if (this@SingleStatAct.firstLoad) {
        if (stat.allSpend > 0.0) {
          barModeIndex = 0
        } else if (stat.allIncome > 0.0) {
          barModeIndex = 1
          this.barToggle?.setSelect(1)
        }
      }

      this.showBarChart(stat)

      this.barToggle?.setOnSwitchChangedListener { i ->
        barModeIndex = if (i == 0) 0 else 1
        this.showBarChart(stat)
      }
    }

    /**
     * With show false it only hides statsView. With show true it inflates the stub on the first
     * call, caching the view and its toggle since the stub is gone afterwards, and re-shows the
     * cached view later.
     */
    fun showPieToggle(
      statSheetHeader: View,
      show: Boolean
    ) {
      if (!show) {
        ViewAnimUtils.goneView(this.statsView)
        return
      }

      if (statsView == null) {
        val statsInflate = statSheetHeader.findViewById<ViewStub>(R.id.stat_view)
        statsView = statsInflate!!.inflate()
        pieToggle = statsView!!.findViewById(R.id.pie_toggle)
      } else {
        ViewAnimUtils.showView(this.statsView)
      }
    }

    /**
     * Month filters plot daily stats and year filters plot monthly stats, passing true for
     * spending mode. Any other range hides the chart and toggle. barChart!! relies on
     * bindBarSection having found it.
     */
    fun showBarChart(stat: StatSummary) {
      when {
        this@SingleStatAct.dateFilter.isMonthFilter -> {
          ViewAnimUtils.showView(barChart)
          ViewAnimUtils.showView(barToggle)
          ChartHelper.showMonthData(
            stat.dayStatistics,
            barChart!!,
            this.barModeIndex == 0,
            this@SingleStatAct.firstLoad,
          )
        }
        this@SingleStatAct.dateFilter.isYearFilter -> {
          ViewAnimUtils.showView(barChart)
          ViewAnimUtils.showView(barToggle)
          ChartHelper.showYearData(
            stat.monthStatistics,
            barChart!!,
            this.barModeIndex == 0,
            this@SingleStatAct.firstLoad,
          )
        }
        else -> {
          ViewAnimUtils.goneView(barChart)
          ViewAnimUtils.goneView(barToggle)
        }
      }
    }

    /**
     * Three rows: the spend or income count chosen by isSpend, the formatted total, and the
     * formula "total/count=average". Total 300 and count 4 gives the formatted 300, then "/4=",
     * then the formatted 75.
     */
    private fun showAverageDetail(
      activity: SingleStatAct,
      category: Category,
      data: BillGroup<*>,
      totalMoney: Double,
      averageCount: Int,
      perAvg: Double,
      header: StatHeader,
      view: View
    ) {
      val countTitle =
        if (category.isSpend) activity.getString(R.string.bill_count_of_spend)
        else activity.getString(R.string.bill_count_of_income)
      val countTotal = if (category.isSpend) data.stat.spendCount else data.stat.incomeCount
      val actionTitle = activity.getString(R.string.statistics_total_money)
      val actionBill = ViewAnimUtils.formatMoneyInBase(totalMoney)
      val average = activity.getString(R.string.statistics_average)
      val averageBill = ViewAnimUtils.formatMoneyInBase(totalMoney) + "/" + averageCount + "=" + ViewAnimUtils.formatMoneyInBase(perAvg)
      header.showDetailDialog(
        listOf(
          Pair(countTitle, "$countTotal"),
          Pair(actionTitle, actionBill),
          Pair(average, averageBill)
        )
      )
    }

    /**
     * Rows are month count, total, and formula. The formula prints totalMoney with
     * Double.toString, so 300 over 3 months shows as "300.0/3=" followed by the formatted average.
     */
    private fun showMonthAverageDetail(
      activity: SingleStatAct,
      monthCount: Int,
      category: Category,
      totalMoney: Double,
      monthAvg: Double,
      header: StatHeader,
      view: View
    ) {
      val montTitle = activity.getString(R.string.stat_month_count)
      val monthCountText = monthCount.toString()
      val countTitle = if (category.isSpend) R.string.statistics_spending else R.string.statistics_income
      val countTotal = activity.getString(countTitle)
      val actionTotal = ViewAnimUtils.formatMoneyInBase(totalMoney)
      val monthAverage = activity.getString(R.string.stat_month_average)
      val monthAverageValue = totalMoney.toString() + "/" + monthCount + "=" + ViewAnimUtils.formatMoneyInBase(monthAvg)
      header.showDetailDialog(
        listOf(
          Pair(montTitle, monthCountText),
          Pair(countTotal, actionTotal),
          Pair(monthAverage, monthAverageValue)
        )
      )
    }

    /**
     * Same layout as showMonthAverageDetail with the day count. A total of 310 over 31 days reads
     * "310.0/31=" then the formatted 10.
     */
    private fun showDayAverageDetail(
      activity: SingleStatAct,
      dayCnt: Int,
      category: Category,
      totalMoney: Double,
      dayAvg: Double,
      header: StatHeader,
      view: View
    ) {
      val dayTitle = activity.getString(R.string.stat_day_count)
      val dayTotal = dayCnt.toString()
      val actionTitle = if (category.isSpend) R.string.statistics_spending else R.string.statistics_income
      val actionTotal = activity.getString(actionTitle)
      val actionTotalValue = ViewAnimUtils.formatMoneyInBase(totalMoney)
      val dayAverage = activity.getString(R.string.stat_day_average)
      val dayAverageValue = totalMoney.toString() + "/" + dayCnt + "=" + ViewAnimUtils.formatMoneyInBase(dayAvg)
      header.showDetailDialog(
        listOf(
          Pair(dayTitle, dayTotal),
          Pair(actionTotal, actionTotalValue),
          Pair(dayAverage, dayAverageValue)
        )
      )
    }

    /**
     * Each pair becomes a line "label: value" with a newline after it. The text shows in a simple
     * confirm dialog titled with the attention string.
     */
    fun showDetailDialog(content: List<Pair<String, String>>) {
      var builder = SpannableStringBuilder()
      for (p in content) {
        builder.append(p.first)
          .append(": ")
          .append(p.second)
          .append("\n")
      }

      val alertDialog = DialogHelper.buildSimpleConfirmDialog(
        this@SingleStatAct.thisActivity(),
        this@SingleStatAct.getString(R.string.tip_attention),
        builder.toString(),
        null
      )
      alertDialog.show()
    }

  }

  /**
   * Builds the year/month tab strip. Picking a node changes dateFilter in place, updates the
   * subtitle, restores the default menu and reloads. The initial tab comes from getIndexOfFilter
   * on the starting dateFilter.
   */
  fun initMonthIndicator() {
    val indicator = fview(R.id.month_indicator) as MagicIndicator
    fragmentHelper = FragmentContainerHelper(indicator)
    val navigator = CommonNavigator(this)
    navigator.scrollPivotX = 0.35f

    monthAdapter = MonthNavigatorAdapter(object : MonthNavigatorAdapter.OnYearMonthSelectedListener {
      @SuppressLint("Range")
      override fun onSelected(
        node: MonthNode,
        index: Int,
        lastIndex: Int
      ) {
        // Keeps the indicator highlight in step with the tapped node before the reload starts.
        fragmentHelper.handlePageSelected(index)
        if (node.isYear) {
          dateFilter.setYearFilter(node.year)
        } else {
          dateFilter.setMonthFilter(node.year, node.month)
        }
        updateSubtitle()
        updateMenu(false)
        refreshList()
      }
    })
    navigator.adapter = monthAdapter
    indicator.navigator = navigator
    fragmentHelper.handlePageSelected(monthAdapter.getIndexOfFilter(dateFilter), false)
  }

  /**
   * Returns a label string, "-", and the filter's first item name, for example the category label
   * followed by "-" and the category name. TypesFilter uses the first type's name alone; any other
   * filter gives an empty title.
   */
  fun buildTitle(): String {
    if (this.mainFilter is CategoryFilter) {
      val categoryStr = getString(R.string.category)
      val category = (this.mainFilter as CategoryFilter).first()
      return categoryStr + "-" + category.name
    }

    if (this.mainFilter is AssetsFilter) {
      val assetStr = getString(R.string.asset)
      val category = (this.mainFilter as AssetsFilter).first
      // The asset filter's first asset must be non-null here.
      return assetStr + "-" + category!!.name
    }

    if (this.mainFilter is TagsFilter) {
      val tagStr = getString(R.string.tag)
      val mainTag = (this.mainFilter as TagsFilter).tagList.first()
      return tagStr + "-" + mainTag.name
    }

    if (this.mainFilter is TagGroupFilter) {
      val title = getString(R.string.tag_group)
      return title + "-" + (this.mainFilter as TagGroupFilter).group.name
    }

    if (this.mainFilter is TypesFilter) {
      return Bill.getTypeString((this.mainFilter as TypesFilter).types.first().toInt())
    }

    return ""
  }

  /**
   * Requires a TagsFilter. It starts with the main filter's tags, then adds each tag id referenced
   * by a bill's tagList that appears in TagDbHelper's full list, flattened across groups and keyed
   * by tagId. Ids not found there are skipped.
   */
  fun buildTagMap(bills: List<Bill>): Map<String, Tag> {
    val map = mutableMapOf<String, Tag>()
    for (tag in (mainFilter as TagsFilter).tagList) {
      map[tag.tagId] = tag
    }
    val tags = TagDbHelper().listAllTags(null, Tag.STATUS_ALL, false, true).flatMap { it.tagList }.associateBy { it.tagId }
    for (bill in bills) {
      bill.tagList?.forEach { id ->
        tags[id]?.let { map[id] = it }
      }
    }
    return map
  }

  /**
   * An empty selection returns allBills unchanged. Otherwise a bill stays only if it carries every
   * selected id; with {a,b} selected, a bill tagged {a,b,c} stays and one tagged {a} is dropped.
   */
  fun getFilteredBills(): List<Bill> {
    if (selectedTagIds.isEmpty()) return allBills
    return allBills.filter { bill ->
      collectTagIds(bill).containsAll(selectedTagIds)
    }
  }

  /**
   * Union of extra.tags and tagList. The set merges ids present in both, and a bill with neither
   * gives an empty set.
   */
  fun collectTagIds(bill: Bill): Set<String> {
    val ids = mutableSetOf<String>()
    bill.extra?.tags?.let { ids.addAll(it) }
    bill.tagList?.forEach { tag ->
      ids.add(tag)
    }
    return ids
  }

  /**
   * Year filters use a formatted string resource. Month filters join the year, a dash and
   * ViewAnimUtils.twoNumber of the month. All-time and this-2-years filters have fixed titles. Any
   * other range shows start~end through DateUtils.formatDate.
   */
  fun updateSubtitle() {
    val subtitle =
      when {
        this.dateFilter.isYearFilter ->
          this.getString(
            R.string.select_dialog_year,
            this.dateFilter.year
          )

        this.dateFilter.isMonthFilter -> this.dateFilter.year.toString() + "-" +
          ViewAnimUtils.twoNumber(this.dateFilter.month)

        this.dateFilter.isAllTime -> this.getString(R.string.title_all_time)
        this.dateFilter.isThis2Years -> DateFilter.getTitle(102, this.thisActivity())
        else -> DateUtils.formatDate(this.dateFilter.start) +
          "~" +
          DateUtils.formatDate(this.dateFilter.end)
      }
    this.setSubtitle(subtitle)
  }

  /**
   * Chips appear only for a tag filter that knows more than one tag. The layout is inflated
   * lazily; if neither layout nor stub exists it returns quietly. Main-filter tags show as
   * selected and ignore clicks; other chips toggle membership in selectedTagIds and re-filter
   * locally.
   */
  fun updateTagSection() {
    if (mainFilter is TagsFilter && tagMap.size > 1) {
      var tagLayout = findViewById<View>(R.id.tag_filter_layout)
      if (tagLayout == null) {
        val stub = findViewById<ViewStub>(R.id.tag_filter_stub) ?: return
        tagLayout = stub.inflate()
      }
      tagLayout.visibility = View.VISIBLE
      val mainTag = (mainFilter as TagsFilter).tagList.first()
      tagLayout.findViewById<View>(R.id.tag_filter_info).setOnClickListener {
        confirmRemoveTag(mainTag)
      }
      val flexbox = findViewById<FlexboxLayout>(R.id.tag_filter_flexbox)
      val mainTagIds = (mainFilter as TagsFilter).ids()
      // tags of the main filter come first
      val tags = tagMap.values.sortedByDescending { mainTagIds.contains(it.tagId) }
      val shownSelected = mainTagIds + selectedTagIds
      TagViewHelper.showTags(
        flexbox!!,
        tags,
        R.layout.listitem_tag_filter,
        Tag.SIZE_NORMAL,
        object : TagViewHelper.OnTagClickListener {
          override fun onTagClick(view: View, tag: Tag) {
            if (mainTagIds.contains(tag.tagId)) {
              return
            }
            // add returns false when the id is already present, so a second click on a chip
            // removes it.
            if (!selectedTagIds.add(tag.tagId)) {
              selectedTagIds.remove(tag.tagId)
            }
            refreshSelection()
          }
        },
        shownSelected
      )
      return
    }
    findViewById<View>(R.id.tag_filter_layout)?.visibility = View.GONE
  }

  override fun onMenuItemClick(item: MenuItem?): Boolean {
    if (item != null && R.id.menu_date == item.itemId) {
      this.showDateDropdown()
      return true
    }

    return super.onMenuItemClick(item)
  }

  /**
   * Does nothing while the dropdown is open. It is created once and reused. A choice replaces
   * dateFilter, switches to the chart menu, reloads, then syncs the indicator: -1 for ranges that
   * are not a year or month, otherwise the matching tab only if one is found.
   */
  private fun showDateDropdown() {
    if (dateDropdown != null && dateDropdown!!.isShowing()) {
      return
    }

    FunctionUtils.hideKeyboard(this)
    if (dateDropdown == null) {
      dateDropdown =
        DateFilterDropdown(
          this,
        )
      dateDropdown?.setOnDismissListener {
        hideFilterHint()
      }
      dateDropdown?.setOnChooseTimeListener(
        object : DateFilterDropdown.OnChooseListener {
          override fun onChoose(filter: DateFilter) {
            this@SingleStatAct.dateFilter = filter
            this@SingleStatAct.updateMenu(true)
            this@SingleStatAct.refreshList()
            if (!filter.isYearFilter && !filter.isMonthFilter) {
              fragmentHelper.handlePageSelected(-1)
            } else {
              val position = monthAdapter.getIndexOfFilter(filter)
              if (position >= 0) {
                fragmentHelper.handlePageSelected(position)
              }
            }

            this@SingleStatAct.updateSubtitle()
          }

          fun onChangeGroup(index: Int) {
          }
        }
      )
    }
    dateDropdown!!.showAsDropDown(toolbar)
    ViewAnimUtils.showView(fview(R.id.filter_hint))
  }

  /**
   * Clearing first keeps the two menus' items from stacking.
   */
  fun updateMenu(show: Boolean) {
    toolbar.menu.clear()
    this.toolbar.inflateMenu(if (show) R.menu.stat_single_chart_menu else R.menu.stat_single_menu)
  }

  /**
   * Back first leaves batch mode. Only a second press reaches the default handling.
   */
  override fun onBackPressed() {
    if (this.batchMode) {
      this.exitBatchMode()
      return
    }

    super.onBackPressed()
  }

  /**
   * Dismisses the preview sheet so it does not stay open once the screen is paused.
   */
  override fun onPause() {
    super.onPause()
    dismissBillSheet()
  }

  override fun onDestroy() {
    LocalBroadcast.unregister(actionReceiver)
    super.onDestroy()
  }

  /**
   * Dismisses a visible sheet. It returns false in both branches, so showBillPreview always goes
   * on to create a new sheet.
   */
  private fun dismissBillSheet(): Boolean {
    if (this.billSheet != null && this.billSheet!!.isVisible) {
      this.billSheet!!.dismiss()
      return false
    }

    return false
  }

  /**
   * Each handled action restarts the pull-to-refresh, which reloads bills with the current
   * filters.
   */
  private val actionReceiver: BaseActionReceiver =
    object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        when (intent.action) {
          "com.free2017.broadcast.bill.submit" -> {
            recyclerView.startRefresh()
          }
          "com.free2017.broadcast.bill.delete" -> {
            recyclerView.startRefresh()
          }
          "syncv2.sync_finished" -> {
            recyclerView.startRefresh()
          }
        }
      }
    }

  /**
   * Clears chip selections because the data is about to change. When idle it scrolls up and starts
   * the refresh; when a refresh is already running it asks the presenter directly so the new
   * dateFilter is loaded.
   */
  fun refreshList() {
    if (selectedTagIds.isNotEmpty()) {
      selectedTagIds.clear()
    }
    if (!recyclerView.isRefreshing) {
      recyclerView.smoothScrollToPosition(0)
      recyclerView.startRefresh()
    } else {
      presenter.refresh(mainFilter, dateFilter)
    }
  }

  /**
   * Re-filters the cached allBills and redraws chips without asking the presenter again.
   */
  fun refreshSelection() {
    setBills(getFilteredBills())
    updateTagSection()
  }

  /**
   * A null list replaces nothing, but the refresh indicator still completes. For tag filters,
   * selections whose tags no longer exist are dropped by retainAll before filtering.
   */
  override fun onGetData(bills: List<Bill>?) {
    bills?.let {
      if (isTagFilter()) {
        allBills = bills
        tagMap = buildTagMap(bills)
        selectedTagIds.retainAll(tagMap.keys)
        setBills(getFilteredBills())
        updateTagSection()
      } else {
        setBills(it)
      }
    }
    recyclerView.onRefreshComplete()
  }

  /**
   * Year filters need a YearBillAdapter and all other ranges a MonthBillAdapter. On a type
   * mismatch a new group, adapter, header and listeners are built and installed, then the method
   * returns. Otherwise the existing group gets the new list and the adapter is notified. isMonth
   * is true for any filter that is not a month filter.
   */
  fun setBills(bills: List<Bill>) {
    val billR = recyclerView.adapter
    val isMonth = !dateFilter.isMonthFilter
    if (dateFilter.isYearFilter) {
      if (billR !is YearBillAdapter) {
        val group = YearBillGroup(-1L)
        group.billList = bills
        val adapter = YearBillAdapter(group, false)
        adapter.setHeaderView(createHeader())

        adapter.setOnBillAdapterListener(object : BillAdapterListener<BillDay> {
          override fun onBillDayClicked(
            view: View?,
            billDay: BillDay?,
            dayIndex: Int
          ) {
            onBillDayClicked(view, billDay as YearBillDay?, dayIndex)
          }

          fun onBillDayClicked(
            view: View?,
            billDay: YearBillDay?,
            dayIndex: Int
          ) {
          }

          override fun onBillClicked(
            view: View,
            bill: Bill,
            position: Int
          ) {
            // In batch mode a click toggles the bill in selectedBills, redraws, and updates the
            // panel count. Otherwise it opens the preview.
            if (batchMode) {
              if (adapter.selectedBills.contains(bill)) {
                adapter.selectedBills.remove(bill)
              } else {
                adapter.selectedBills.add(bill)
              }
              adapter.notifyDataSetChanged()
              updateBatchCount()
            } else {
              showBillPreview(bill)
            }
          }

          override fun onBillLongClicked(
            view: View,
            bill: Bill,
            position: Int
          ): Boolean {
            // The first long click enters batch mode, selects this bill and consumes the event.
            // During batch mode it returns false.
            if (!batchMode) {
              enterBatchMode()
              adapter.selectedBills.add(bill)
              adapter.notifyDataSetChanged()
              updateBatchCount()
              return true
            }
            return false
          }
        })

        // Selection changes reach the panel only while batch mode is on.
        adapter.setOnItemSelectChangedCallback(object : BaseBillGroupAdapter.SelectChangedCallback {
          override fun onSelectChanged() {
            if (batchMode) {
              updateBatchCount()
            }
          }
        })

        recyclerView.adapter = adapter
        return
      }
    } else {
      if (billR !is MonthBillAdapter) {
        val group = MonthBillGroup(-1L)
        group.setShowFullDate(isMonth)
        group.billList = bills
        val adapter = MonthBillAdapter(group, false, null)
        adapter.setHeaderView(createHeader())

        adapter.setOnBillAdapterListener(object : BillAdapterListener<BillDay> {
          override fun onBillDayClicked(
            view: View?,
            billDay: BillDay?,
            dayIndex: Int
          ) {
            onBillDayClicked(view, billDay as MonthBillDay?, dayIndex)
          }

          fun onBillDayClicked(
            view: View?,
            billDay: MonthBillDay?,
            dayIndex: Int
          ) {
          }

          override fun onBillClicked(
            view: View,
            bill: Bill,
            position: Int
          ) {
            if (batchMode) {
              if (adapter.selectedBills.contains(bill)) {
                adapter.selectedBills.remove(bill)
              } else {
                adapter.selectedBills.add(bill)
              }
              adapter.notifyDataSetChanged()
              updateBatchCount()
            } else {
              showBillPreview(bill)
            }
          }

          override fun onBillLongClicked(
            view: View,
            bill: Bill,
            position: Int
          ): Boolean {
            if (!batchMode) {
              enterBatchMode()
              adapter.selectedBills.add(bill)
              adapter.notifyDataSetChanged()
              updateBatchCount()
              return true
            }
            return false
          }
        })

        adapter.setOnItemSelectChangedCallback(object : BaseBillGroupAdapter.SelectChangedCallback {
          override fun onSelectChanged() {
            if (batchMode) {
              updateBatchCount()
            }
          }
        })

        recyclerView.adapter = adapter
        return
      }
    }

    // Reuse path: the installed adapter already matches the date filter type.
    val bills2 = getBillGroup()
    (bills2 as? MonthBillGroup)?.setShowFullDate(isMonth)
    bills2.billList = bills
    billR?.notifyDataSetChanged()
  }

  /**
   * The cast fails with an exception when no bill adapter is installed. onCreate installs one
   * through setBills before any header bind.
   */
  fun getBillGroup(): BillGroup<*> {
    return (recyclerView.adapter as BaseBillGroupAdapter<BillDay>).billList
  }

  /**
   * Builds a new preview sheet each time. Its delete action asks for confirmation, and only the
   * confirm button calls billPresenter.deleteBill. The sheet is dismissed right after the dialog
   * is shown.
   */
  private fun showBillPreview(bill: Bill) {
    if (dismissBillSheet()) return
    billSheet = BillPreviewSheet()
    billSheet?.setCallback(
      object : BillPreviewSheet.Companion.DeleteCallback() {
        override fun onDeleteClicked(
          weakSheet: BillPreviewSheet,
          bill: Bill
        ) {
          this@SingleStatAct.showDialog(
            DialogHelper.buildSimpleAlertDialog(
              this@SingleStatAct.thisActivity(),
              R.string.tip_delete_confirm,
              R.string.msg_delete_bill_confirm,
              DialogInterface.OnClickListener { _, _ ->
                billPresenter.deleteBill(bill, null)
              }
            )
          )
          dismissBillSheet()
        }
      }
    )
    billSheet?.let {
      it.show(bill, supportFragmentManager, "bill_preview")
    }
  }

}

/*
 * Runs a bill search screen. Typing a keyword into the list header starts a local search through
 * the presenter, using the shared book, date, type and money filters. The header's server-search
 * entry and the pull-to-refresh list page through server results instead. Results land in billData
 * through onGetListFromLocal or onGetListFromServer; each path then notifies the adapter and
 * rebuilds the header's total row. The time and filter popups replace the shared filter fields and
 * rerun the local search, while a broadcast receiver and the detail dialog's delete flow keep
 * billData in step with bills changed elsewhere. Header widgets are only looked up once the
 * adapter inflates the header, so those fields stay null until then.
 */
package com.brarara.qianji.bill.search

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.receiver.BaseActionReceiver
import app.device.vendor.FunctionUtils
import app.net.callback.ResultCallback as ResultCallbackAlias
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.bill.detail.BillDetailDialog
import com.brarara.qianji.bill.group.RecordsBillList
import com.brarara.qianji.bill.group.RecordsGroup
import com.brarara.qianji.bill.search.filter.FilterPopup
import com.brarara.qianji.bill.search.filter.TimeFilterPanel
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.filter.filters.BillTypeFilter
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.filter.filters.MoneyFilter
import com.brarara.qianji.ui.base.BaseActivity2
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import com.brarara.qianji.ui.bill.adapter.BillListAdapter
import com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView

class SearchActivity : BaseActivity2(), BillSearchView {
  override fun getLayout(): Int {
    return R.layout.activity_search_layout
  }

  /**
   * Both popups are created on their first show and then reused, so their listeners are attached
   * only once.
   */
  private var timePopup: TimeFilterPanel? = null
  private var filterPopup: FilterPopup? = null
  private var rv: PtrRecyclerView? = null
  private var swipeRefreshLayout: SwipeRefreshLayout? = null
  private var headerContentLayout: View? = null

  /**
   * Server-search entry whose text is rebuilt by showServerSearchHint; the text watcher makes it
   * visible only for a non-blank keyword while logged in.
   */
  private var searchView: TextView? = null
  private var searchClearBtn: View? = null
  private var inputEditView: EditText? = null

  private var timeLayout: View? = null
  private var filterLayout: View? = null
  private var timeTextView: CheckedTextView? = null
  private var filterTextView: CheckedTextView? = null

  private var totalLayout: View? = null
  private var totalCount: TextView? = null
  private var totalMoney: TextView? = null

  private var billDetailDialog: BillDetailDialog? = null

  /**
   * Filter state read by every local and server search; onCreate points bookFilter at the current
   * book, and the popups replace the other three.
   */
  private var bookFilter = BookFilter()
  private var dateFilter = DateFilter.newMonthFilter()
  /**
   * The -1 type is the value isFilterChanged treats as the untouched default.
   */
  private var typeFilter = BillTypeFilter(-1)
  private var moneyFilter: MoneyFilter? = null
  /**
   * Backs both the adapter rows and the totals shown by updateTotalView, so every change to it is
   * followed by a notify.
   */
  private val billData =
      RecordsBillList()
  private val billAdapter =
      BillListAdapter(
          billData, true
      )
  private val presenter =
      SearchPresenterImpl(this)
  /**
   * The adapter builds the header row, so all header widgets are found and wired inside
   * getItemView rather than in onCreate.
   */
  private val headerView: HeaderView = object : HeaderView {

    override fun getItemView(parent: ViewGroup?, viewType: Int): View {
      // Every findViewById below reads from this inflated layout, and each call reassigns the
      // fields to the new views.
      headerContentLayout = LayoutInflater.from(parent?.context)
              .inflate(R.layout.header_search_bill_layout, parent, false)

      timeLayout = headerContentLayout!!.findViewById(R.id.search_entry_time_layout)
      timeLayout!!.setOnClickListener(object : View.OnClickListener {

        override fun onClick(p0: View?) {
          showTimePopup()
        }

      })

      filterLayout = headerContentLayout!!.findViewById(R.id.search_entry_filter_layout)
      filterLayout!!.setOnClickListener(object : View.OnClickListener {

        override fun onClick(p0: View?) {
          showFilterPopup()
        }

      })

      timeTextView =
          headerContentLayout!!.findViewById(R.id.search_entry_time)
      filterTextView =
          headerContentLayout!!.findViewById(R.id.search_entry_filter)

      inputEditView =
          headerContentLayout!!.findViewById(R.id.search_input_edit)
      searchClearBtn =
          headerContentLayout!!.findViewById(R.id.search_input_clear)
      searchClearBtn!!.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          inputEditView!!.setText(null)
        }

      })
      searchView =
          headerContentLayout!!.findViewById(R.id.search_input_from_server)
      searchView!!.setOnClickListener(object : View.OnClickListener {

        override fun onClick(v: View) {
          // A tap during a running refresh is ignored so a second server request is not started.
          if (rv!!.isRefreshing()) {
            return
          }
          FunctionUtils
              .hideKeyboard(
                  thisActivity()
              )
          // Enables the swipe and attaches the load-more footer before starting the refresh, so
          // the list can page once server results arrive.
          setRefreshState(true, true)
          rv!!.startRefresh()
        }

      })

      totalLayout =
          headerContentLayout!!.findViewById(R.id.search_header_total)
      totalCount =
          headerContentLayout!!.findViewById(R.id.search_header_count)
      totalMoney =
          headerContentLayout!!.findViewById(R.id.search_header_money)

      inputEditView!!.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          // 取消更多按钮
          setRefreshState(false, false)
          // Input made only of spaces counts as empty, so it clears the list just as deleting all
          // text does.
          if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
            // 显示clear按钮
            ViewAnimUtils.showViewByScale(searchClearBtn)
            // 显示服务端查找按钮
            if (AccountManager.getInstance().isLogin()) {
              // When not logged in, the entry's visibility is left as it was.
              searchView!!.setVisibility(View.VISIBLE)
            }

            // 搜索
            searchByInput()
          } else {
            // 清空数据
            clearBills()

            // 隐藏clear按钮
            ViewAnimUtils.hideViewByScale(searchClearBtn)
            // 隐藏服务端查找按钮
            searchView!!.setVisibility(View.INVISIBLE)
          }
        }

        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(
          s: CharSequence?,
          start: Int,
          before: Int,
          count: Int
        ) {
        }

      })

      // 显示键盘
      FunctionUtils.showSoftInput(thisActivity(), inputEditView)

      return headerContentLayout!!
    }

    override fun onBindItemView(viewHolder: View) {
      // Each time the header is bound, the total row is rebuilt from billData.
      updateTotalView()
    }
  }
  private val loadMoreView: DefaultLoadMoreView =
      DefaultLoadMoreView()

  private fun showFilterPopup() {
    // A second tap while the popup is open does nothing.
    if (filterPopup?.isShowing() == true) {
      return
    }

    FunctionUtils.hideKeyboard(
        this
    )
    if (filterPopup == null) {
      filterPopup = FilterPopup(
          this
      )
      filterPopup!!.setOnDismissListener(object :
          PopupWindow.OnDismissListener {
        override fun onDismiss() {
          filterTextView!!.setSelected(false)
          // After dismissal, the checked state marks whether any filter differs from its default,
          // as judged by isFilterChanged.
          filterTextView!!.setChecked(isFilterChanged())
        }

      })
      filterPopup!!.setOnChooseListener(object :
          FilterPopup.OnChooseListener {
        override fun onChoose(
          bookId: Long,
          billType: BillTypeFilter,
          minMoney: Int,
          max: Int
        ) {
          bookFilter!!.set(bookId)
          typeFilter = billType
          // A money range is only set when min is at least 0 and max is above 0; any other pair
          // clears moneyFilter.
          if (minMoney >= 0 && max > 0) {
            moneyFilter = MoneyFilter(minMoney.toDouble(), max.toDouble())
          } else {
            moneyFilter = null
          }
          inputEditView!!.clearFocus()
          // searchByInput skips the local search for an empty keyword, so a filter change with
          // empty input only refreshes the server hint.
          searchByInput()
        }
      })
    }

    filterTextView!!.setSelected(true)
    filterPopup!!.showAsDropDown(filterLayout!!)
  }

  private fun showTimePopup() {
    if (timePopup?.isShowing() == true) {
      return
    }

    FunctionUtils.hideKeyboard(
        this
    )
    if (timePopup == null) {
      timePopup = TimeFilterPanel(
          this
      )
      timePopup!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
        override fun onDismiss() {
          timeTextView!!.setSelected(false)
        }
      })
      timePopup!!.setOnChooseTimeListener(object :
          TimeFilterPanel.OnChooseListener {
        override fun onChoose(filter: DateFilter) {
          // The label is chosen by the first check that matches, in this order; if none matches,
          // the old label stays but the new filter is still stored below.
          if (filter.isCurrentMonth()) {
            timeTextView!!.setText(R.string.month_this)
          } else if (filter.isLastMonth()) {
            timeTextView!!.setText(R.string.month_last)
          } else if (filter.isCurrentYear()) {
            timeTextView!!.setText(R.string.year_this)
          } else if (filter.isLastYear()) {
            timeTextView!!.setText(R.string.year_last)
          } else if (filter.flag == 102) {
            timeTextView!!.setText(R.string.custom_month)
          } else if (filter.flag == 103) {
            timeTextView!!.setText(R.string.custom_year)
          } else if (filter.isDateRangeFilter()) {
            timeTextView!!.setText(R.string.custom_date)
          }
          // Replacing dateFilter also moves the starting point that loadBills uses for a refresh.
          dateFilter = filter
          inputEditView!!.clearFocus()
          searchByInput()
        }
      })
    }

    timeTextView!!.setSelected(true)
    timePopup!!.showAsDropDown(timeLayout)
  }

  /**
   * 加载数据
   */
  private fun loadBills(isRefresh: Boolean) {
    // The server cursor comes from dateFilter's end on a refresh or when the list is empty;
    // otherwise it is the timeInSec of the last loaded bill. With 20 bills loaded, a load-more
    // passes the 20th bill's timeInSec.
    val lastTimeInSecond: Long =
        if (isRefresh || billData.count().toInt() == 0) dateFilter.getEndInSecond() else billData
            .getBillList()[(billData.getBillList().size - 1)].timeInSec
    // The server answer comes back through onGetListFromServer with the same isRefresh flag, which
    // decides between replacing and appending.
    presenter.searchServer(
        isRefresh, getKeyword(), bookFilter,
        dateFilter, typeFilter, moneyFilter, lastTimeInSecond
    )
  }

  private fun clearBills() {
    // Passing null is how the list is emptied here; the total row then hides because the count
    // drops to zero.
    billData.setBillList(null)
    billAdapter.notifyDataSetChanged()
    updateTotalView()
  }

  /**
   * 点击账单事件
   */
  private fun createBillClickListener(): BillAdapterListener<RecordsGroup> {
    return object :
        DefaultItemClickListener<RecordsGroup>() {

      override fun onBillClicked(
        view: View,
        bill: Bill,
        type: Int
      ) {
        showBillPreview(bill)
      }
    }
  }

  /**
   * 获取关键字
   */
  private fun getKeyword(): String {
    return inputEditView!!.getText().toString().trim()
  }

  private fun isFilterChanged(): Boolean {
    // Returns false only when the type is -1, no money range is set and the book is the current
    // one. Picking another book alone makes it true.
    if (typeFilter.getType() == -1 && moneyFilter == null) {
      if (bookFilter.getFirst() == BookManager.getInstance().getCurrentBookId()) {
        return false
      }
    }
    return true
  }

  internal fun dismissBillPreview(): Boolean {
    // Only a visible dialog is dismissed; the result is false in every case.
    if (billDetailDialog != null && billDetailDialog!!.isVisible()) {
      billDetailDialog!!.dismiss()
    }
    return false
  }

  private fun updateTotalView() {
    // With no bills, the whole total row is hidden.
    if (billData.count() == 0) {
      totalLayout!!.setVisibility(View.GONE)
    } else {
      totalLayout!!.setVisibility(View.VISIBLE)
      totalCount!!.setText(
          String.format(
              FunctionUtils.getString(R.string.search_total_count), billData
              .count()
          )
      )
      // Parts with a zero total are skipped. With income 100, spend 0 and reimbursement 20, the
      // text reads income:100 followed by a space and the reimbursement part. When income is zero,
      // the text starts with the space before the spend part.
      val sb = StringBuilder()
      if (billData.totalIncome > 0.0) {
        sb.append(getString(R.string.bookbill_item_income))
        sb.append(":")
        sb.append(
            ViewAnimUtils.getMoneyStr(
                billData
                    .totalIncome
            )
        )
      }
      if (billData.totalSpend > 0.0) {
        sb.append(" ")
        sb.append(getString(R.string.bookbill_item_spend))
        sb.append(":")
        sb.append(ViewAnimUtils.getMoneyStr(billData.totalSpend))
      }
      if (billData.totalBaoxiao > 0.0) {
        sb.append(" ")
        sb.append(getString(R.string.bookbill_item_baoxiao))
        sb.append(":")
        sb.append(
            ViewAnimUtils.getMoneyStr(
                billData
                    .totalBaoxiao
            )
        )
      }
      totalMoney!!.setText(sb)
    }
  }

  /**
   * 搜索
   */
  private fun searchByInput() {
    val keyword = getKeyword()
    // Local search only runs for a non-empty keyword, but the server hint below is refreshed every
    // time.
    if (!TextUtils.isEmpty(keyword)) {
      presenter.searchLocal(
          keyword, bookFilter, dateFilter,
          typeFilter, moneyFilter
      )
    }
    showServerSearchHint(keyword)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle(R.string.search)

    rv =
        fview(R.id.recyclerview)
    rv!!.setLayoutManager(LinearLayoutManager(this))

    swipeRefreshLayout =
        fview(R.id.swipe_refresh_layout)
    rv!!.bindSwipeRefresh(swipeRefreshLayout!!)

    billAdapter.setOnBillAdapterListener(createBillClickListener())
    billAdapter.setHeaderView(headerView)
    billAdapter.setEmptyView(null)
    rv!!.setAdapter(billAdapter)

    // The screen starts with swipe disabled and no load-more footer, so pulling does nothing until
    // a server search enables it.
    setRefreshState(false, false)

    // Pull-to-refresh reloads from the date filter's end, and load-more continues from the last
    // loaded bill, as worked out in loadBills.
    rv!!.setOnPtrListener(object : OnPtrListener {
      override fun onRefresh() {
        loadBills(true)
      }

      override fun onLoadMore() {
        loadBills(false)
      }
    })

    fview<View>(R.id.backTopView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(p0: View?) {
        // Long lists of more than 50 bills jump straight to the top; shorter ones scroll there
        // smoothly.
        if (billData.count() > 50) {
          rv!!.scrollToPosition(0)
        } else {
          rv!!.smoothScrollToPosition(0)
        }
      }
    })
    // Keeps the current results in step with bills saved elsewhere, sent through the bill-submit
    // broadcast action.
    registerActionReceiver(object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        if (TextUtils.equals(
                intent.action,
                "com.free2017.broadcast.bill.submit"
            )
        ) {
          val bill = intent.getParcelableExtra<Bill?>("data")
          var match = false
          val isEdit = intent.getBooleanExtra("is_edit", false)
          // Only edits of existing bills are handled; a broadcast without is_edit or without a
          // bill leaves the list untouched.
          if (bill != null && isEdit) {
            val keyword = getKeyword()

            var catMatch = false
            if (bill.category != null) {
              if (!TextUtils.isEmpty(bill.category!!.name)) {
                // The match is a plain substring test on category name, then remark. With an empty
                // keyword, contains returns true for any non-empty name, so such a bill counts as
                // matching.
                catMatch = bill.category!!.name!!.contains(keyword)
              }
            }
            if (!catMatch && !TextUtils.isEmpty(bill.remark)) {
              catMatch = bill.remark!!.contains(keyword)
            }

            if (catMatch) {
              match = true
            }

            // A matching bill is updated in place when billData reports a non-negative index. A
            // bill that no longer matches is removed if it was listed.
            if (match) {
              val index = billData.change(bill)
              if (index >= 0) {
                billAdapter.notifyDataSetChanged()
              }
            } else {
              if (billData.contains(bill)) {
                billData.remove(bill)
                billAdapter.notifyDataSetChanged()
              }
            }
          }
        }
      }
    }, "com.free2017.broadcast.bill.submit")

    // Sets the book filter to the current book before any search can run, since typing and popups
    // only become possible after onCreate.
    bookFilter.set(BookManager.getInstance().getCurrentBookId() as Long)
  }

  override fun onGetListFromLocal(newList: List<Bill>) {
    billData.setBillList(newList)
    billAdapter.notifyDataSetChanged()
    updateTotalView()
  }

  override fun onGetListFromServer(
    list: List<Bill>?,
    hasNew: Boolean,
    isRefresh: Boolean
  ) {
    // A refresh replaces the list, and load-more appends the new page to it.
    if (isRefresh) {
      billData.setBillList(list)
    } else {
      billData.append(list)
    }
    billAdapter.notifyDataSetChanged()

    if (isRefresh) {
      rv!!.onRefreshComplete()
    }
    // After server results arrive, the swipe is disabled but the load-more footer is kept so
    // further pages can be requested.
    setRefreshState(false, true)
    // hasNew is handed to the list so it knows whether more pages may follow.
    rv!!.onLoadMoreComplete(true, hasNew)
    updateTotalView()
  }

  override fun onPause() {
    super.onPause()
    // Open popups and the preview are closed when the screen pauses, so none stay attached while
    // it is in the background.
    dismissBillPreview()
    if (timePopup != null) {
      timePopup!!.dismiss()
    }
    if (filterPopup != null) {
      filterPopup!!.dismiss()
    }
  }

  private fun showServerSearchHint(keyword: String) {
    val tip = getString(R.string.search_from_server)
    val ssb = SpannableStringBuilder()
    ssb.append(tip)
    ssb.append(keyword)
    // Both spans cover only the keyword part. With a 6-character tip and keyword abc, they run
    // from 6 to 9; an empty keyword gives a zero-length span.
    ssb.setSpan(
        ForegroundColorSpan(ThemeColors.getColorAccent(this)),
        tip.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    ssb.setSpan(
        StyleSpan(Typeface.BOLD),
        tip.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    searchView!!.setText(ssb)
  }

  private fun setRefreshState(
    enable: Boolean,
    more: Boolean
  ) {
    swipeRefreshLayout!!.setEnabled(enable)
    if (more) {
      // The footer is attached and the adapter notified only when it is not already set, so
      // repeated calls do not refresh the list again.
      if (billAdapter.getLoadMoreView() == null) {
        billAdapter.setLoadMoreView(loadMoreView)
        billAdapter.notifyDataSetChanged()
      }
    } else {
      billAdapter.setLoadMoreView(null)
    }
  }

  /**
   * 删除指定账单
   */
  private fun onBillDeleted(bill: Bill) {
    // A negative index from remove means the bill was not in the list, so no redraw is needed.
    if (billData.remove(bill) >= 0) {
      // The notify is posted to the list's message queue instead of running at once.
      rv!!.post(object : Runnable {
        override fun run() {
          billAdapter.notifyDataSetChanged()
        }
      })
    }
  }

  /**
   * 显示账单弹窗
   */
  private fun showBillPreview(bill: Bill) {
    // dismissBillPreview always returns false, so this branch never returns and a fresh dialog is
    // built each time.
    if (dismissBillPreview()) {
      return
    }

    billDetailDialog = BillDetailDialog()
    billDetailDialog!!.setCallback(PreviewCallback())
    billDetailDialog!!.show(bill, supportFragmentManager, "bill_preview")
  }

  /**
   * 删除账单回调
   */
  inner class PreviewCallback :
      BillDetailDialog.Companion.DeleteCallback() {
    /**
     * The confirm dialog is shown first and the preview closed after. The actual delete only
     * starts from the confirm listener, so closing the preview alone deletes nothing.
     */
    override fun onDeleteClicked(
      sheet: BillDetailDialog,
      bill: Bill
    ) {
      val dialog: Dialog =
          DialogHelper.buildSimpleAlertDialog(
              thisActivity(),
              R.string.warning, R.string.delete_confirm_message,
              DeleteConfirmListener(bill)
          )
      showDialog(dialog)
      dismissBillPreview()
    }

    /**
     * 删除确认
     */
    inner class DeleteConfirmListener(private val bill: Bill) :
        DialogInterface.OnClickListener {
      override fun onClick(
        dialogInterface: DialogInterface,
        i: Int
      ) {
        val callback =
            DeleteResultCallback()

        // The result arrives later through DeleteResultCallback, which removes the bill from the
        // list.
        presenter.deleteBill(bill, callback)
      }

      /**
       * 删除回调
       */
      inner class DeleteResultCallback :
          ResultCallbackAlias<Boolean> {
        override fun apply(pass: Boolean?) {
          // A null or false result leaves the list unchanged.
          if (pass != null && pass) {
            onBillDeleted(bill)
          }
        }
      }
    }
  }
}

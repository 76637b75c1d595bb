/*
 * Provides a bottom-sheet list of bills, with subclasses supplying the data source, title and
 * refresh key through the abstract methods. loadData reads bills from the database on a worker
 * thread and hands them to BillListLoadHandler, which calls onGetList on the handler's thread.
 * onGetList shows the bills via onLoadSuccess, then either calls loadDataFromAPI or stops the
 * loading spinner. billList is the shared model behind the adapter: toggleSort re-sorts it in
 * place, and removeBill shrinks it after a delete is confirmed from the preview sheet. Bill submit
 * and delete broadcasts, registered in initViews and unregistered in onDismiss, trigger a reload.
 */
package com.brarara.qianji.bill.billlistsheet

import android.content.DialogInterface
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Bill
import app.volley.VolleyManager
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.device.vendor.FunctionUtils
import com.brarara.qianji.AppHelper
import pa.BillAdapterListener
import pa.BillClickListener
import pa.BillListAdapter
import q7.BillItemView
import q7.BillList
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import v6.BillListView
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import com.brarara.qianji.bill.detail.BillDetailDialog as BillPreviewSheet
import app.base.receiver.LocalBroadcast

abstract class BaseBillListSheet : BaseSheetFragment(), BillListView {
    companion object {
        const val MSG_LOAD_DB_FINISHED = 17

        /**
         * Keeps the sheet weakly referenced and turns MSG_LOAD_DB_FINISHED messages into onGetList
         * calls, reading arg1 == 1 as the request for an online load.
         */
        class BillListLoadHandler(sheet: BaseBillListSheet) : WeakHandler<BaseBillListSheet>(sheet) {

            override fun onMessage(msg: Message) {
                if (msg.what == MSG_LOAD_DB_FINISHED) {
                    val data = msg.obj as List<Bill>
                    val needToLoadOnline = msg.arg1 == 1
                    this.ref.onGetList(data, needToLoadOnline)
                }
            }
        }
    }

    private val billList = BillList()

    /**
     * set true for default
     */
    private var sortingOff = true
    /**
     * Replaced with a new instance on every onLoadSuccess and null until the first load finishes.
     */
    private var adapter: BillListAdapter? = null

    private lateinit var titleView: TextView
    private var sortButton: TextView? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: ImageView

    private val billPreviewPresenter = BillPreviewPresenter(this)
    /**
     * At most one preview is kept; showBillPreview dismisses the previous one before replacing it.
     */
    private var previewSheet: BillPreviewSheet? = null

    private val handler = BillListLoadHandler(this)

    open fun needRefresh(): Boolean{
        return true
    }

    /**
     * A bill submit or delete reloads the list from the database, which may also start an online
     * load.
     */
    private val receiver = object : BaseActionReceiver() {
        override fun handleAction(intent: Intent) {
            val action = intent.action
            if (action == "com.free2017.broadcast.bill.submit" || action == "com.free2017.broadcast.bill.delete") {
                loadData()
            }
        }
    }

    /**
     * Returns null while sorting is off and Bill.SortByMoneyDescComparator otherwise; BillList
     * receives this value in setBillList and sort.
     */
    private fun createComparator(): Bill.SortByMoneyDescComparator? {
        return if (sortingOff) {
            null
        } else
            Bill.SortByMoneyDescComparator()
    }

    private fun createBillClickListener(): BillAdapterListener<BillItemView> {
        return object : BillClickListener<BillItemView>() {
            override fun onBillClicked(view: View, bill: Bill, index: Int) {
                // Runs the base click handling first, then opens the preview for the clicked bill.
                super.onBillClicked(view, bill, index)

                showBillPreview(bill)
            }
        }
    }

    abstract fun enableDate(): Boolean
    open fun enableSort(): Boolean{
        return true
    }

    abstract fun getRefreshTimeKey(): String
    abstract fun loadDataFromDB(): List<Bill>
    abstract fun loadDataFromAPI()
    abstract fun getTitle(): String?

    private fun getDisplayTitle(): String {
        val title = getTitle()
        // Falls back to the generic bill-list title when a subclass returns null or an empty
        // string.
        return if (TextUtils.isEmpty(title))
            getString(R.string.title_bill_list)
        else
            title!!
    }

    private fun showLoading() {
        setLoading(true)
    }

    private fun updateTitle() {
        val dataCount = billList.countOfBills()
        // The count is appended only from 5 bills up; e.g. 12 bills give the title followed by the
        // count 12 and the bill unit inside full-width parentheses.
        if (dataCount < 5)
            titleView.text = getDisplayTitle()
        else
            titleView.text = getDisplayTitle() + "（" + dataCount + FunctionUtils.getString(R.string.unit_bill) + "）"
    }

    private fun dismissPreview() {
        if (previewSheet != null && previewSheet!!.isVisible) {
            previewSheet!!.dismiss()
        }
    }

    private fun showBillPreview(bill: Bill) {
        dismissPreview()

        previewSheet = BillPreviewSheet()
        previewSheet!!.setCallback(object : BillPreviewSheet.BillPreviewCallback {
            override fun onDeleteClicked(sheet: BillPreviewSheet, bill: Bill) {
                // The dialog's confirm action deletes through the presenter and removes the bill
                // locally only when the callback reports true.
                DialogHelper.buildSimpleAlertDialog(this@BaseBillListSheet.context!!,
                        R.string.str_delete, R.string.string_are_you_sure_for_delete) { _, _ ->
                    dismissPreview()
                    billPreviewPresenter.deleteBill(bill) {
                        if (it == true) {
                            removeBill(bill)
                        }
                    }
                }.show()

                // Closes the preview right after the confirm dialog is shown, so the dialog stays
                // open while the preview goes away.
                dismissPreview()
            }
        })
        previewSheet!!.show(bill, childFragmentManager, "bill_preview")
    }

    private fun removeBill(bill: Bill) {
        // Only a result of 0 or more from remove leads to a redraw.
        if (billList.remove(bill) >= 0) {
            // Posted to the view, so the UI update runs on the main thread after the delete
            // callback; a list emptied this way closes the whole sheet.
            recyclerView.post {
                if (billList.countOfBills() == 0) {
                    this@BaseBillListSheet.dismiss()
                } else {
                    updateTitle()
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun toggleSort() {
        sortingOff = !sortingOff

        // Re-sorts the existing billList in place under the new setting and redraws it without
        // reloading.
        billList.sort(createComparator())
        if (recyclerView.adapter != null) {
            recyclerView.adapter!!.notifyDataSetChanged()
        }
        sortButton?.setText(if (sortingOff) R.string.str_sort_off else R.string.str_sort_on)
    }

    private fun onSortClicked(v: View) {
        toggleSort()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    protected fun getSortButton() = sortButton
    protected fun getHandler() = handler

    /**
     * Stores the time under the same key that loadData passes to AppHelper.timeoutUser.
     */
    protected fun recordRefreshTime() {
        AppHelper.recordTimeUser(getRefreshTimeKey())
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bill_list
    }

    protected fun setLoading(loading: Boolean) {
        if (loading) {
            loadingView.visibility = View.VISIBLE
            ViewAnimUtils.rotateView(loadingView)
        } else
            ViewAnimUtils.hideView(loadingView)
    }

    override fun initViews() {
        super.initViews()

        titleView = fview(R.id.sheet_title)
        // bindClick's returned view is cast to TextView, so the layout's sort button must be a
        // TextView or subclass.
        sortButton = bindClick(R.id.bt_sort) { onSortClicked(it) } as TextView?
        recyclerView = fview(R.id.recyclerview)
        loadingView = fview(R.id.loading_view)

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        fview<View>(R.id.bt_close).setOnClickListener { onCloseClicked(it) }

        LocalBroadcast.register(receiver, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete")

        loadData()
    }

    fun loadData() {
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; the timeout is checked only when
        // needRefresh returns true.
        val needToLoadOnline = needRefresh() && AppHelper.timeoutUser(getRefreshTimeKey(), (1000 * 60 * 60 * 24).toLong())

        showLoading()
        ThreadUtils.run {
            val data = loadDataFromDB()
            val msg = getHandler().obtainMessage()
            msg.obj = data
            msg.what = MSG_LOAD_DB_FINISHED
            // An empty database result also requests an online load, even when the one-day check
            // alone would not.
            msg.arg1 = if (needToLoadOnline || data.isEmpty()) 1 else 0
            msg.sendToTarget()
        }
    }


    override fun onDetach() {
        // Cancels pending Volley requests registered under this sheet's hashCode as tag.
        VolleyManager.cancelRequest(this.hashCode())
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        LocalBroadcast.unregister(receiver)
        super.onDismiss(dialog)
    }

    override fun onGetList(dataList: List<Bill>, needToLoadOnline: Boolean) {
        // Drops results that arrive after the sheet was removed, before any view is touched.
        if (!isAdded || isDetached) return

        onLoadSuccess(dataList)
        // When an online load starts, the spinner is left running here.
        if (needToLoadOnline) {
            loadDataFromAPI()
        } else {
            setLoading(false)
        }
    }

    fun onLoadSuccess(dataList: List<Bill>) {
        if (enableSort()) {
            // The sort button is hidden below 5 bills (4 gives GONE, 5 gives VISIBLE); with
            // enableSort false its visibility is left unchanged.
            sortButton?.visibility = if (dataList.size < 5) View.GONE else View.VISIBLE
        }

        billList.setBillList(dataList, createComparator())

        // A new adapter and click listener are created on each load and attached to the
        // RecyclerView.
        adapter = BillListAdapter(billList, enableDate(), true)
        adapter!!.setOnBillAdapterListener(createBillClickListener())
        recyclerView.adapter = adapter

        updateTitle()
    }

    fun onLoadFail() {
        // Only stops the spinner; the bills already shown stay as they are.
        setLoading(false)
    }
}

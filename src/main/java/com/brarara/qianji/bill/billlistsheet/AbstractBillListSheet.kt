/*
 * Shows a sheet listing bills: loadData reads bills from the local database on a background thread
 * and sends them to the main thread through SheetMessageHandler with message code 17. onGetList
 * then fills the list and, when the message asks for it, calls the subclass's API load. Subclasses
 * supply the database and API loaders, the title, the refresh-time key and whether dates are
 * shown. One RecordsBillList backs the adapter, the sort toggle and deletions, so every change to
 * it is followed by a redraw. Tapping a bill opens a BillDetailDialog whose delete flow confirms,
 * calls the presenter and removes the bill locally on success.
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
import app.base.receiver.LocalBroadcast
import app.device.vendor.FunctionUtils
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import app.volley.VolleyManager
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.net.callback.ResultCallback
import com.brarara.qianji.AppHelper
import com.brarara.qianji.R
import com.brarara.qianji.bill.detail.BillDetailDialog
import com.brarara.qianji.bill.group.RecordsBillList
import com.brarara.qianji.bill.group.RecordsGroup
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import com.brarara.qianji.ui.bill.adapter.BillListAdapter
import com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener
import com.gartedor.free2017.view.sheet.BaseSheetFragment

abstract class AbstractBillListSheet() : BaseSheetFragment(), BillListView {

    private lateinit var titleView: TextView
    private var sortView: TextView? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: ImageView

    private var adapter: BillListAdapter? = null
    private var billPreviewSheet: BillDetailDialog? = null

    /**
     * The single list model behind the adapter; toggleSort and removeBill change it in place
     * instead of rebuilding the adapter.
     */
    private val billHolder: RecordsBillList
    // true keeps the loaded order, false sorts by money descending
    private var unsorted: Boolean = false
    internal val presenter: BillPreviewPresenter
    private val handler: SheetMessageHandler = SheetMessageHandler(this)
    /**
     * Reloads the whole list when a bill is submitted or deleted elsewhere; registered in
     * initViews and unregistered in onDismiss.
     */
    private val dataChangeReceiver = object : BaseActionReceiver() {
        override fun handleAction(intent: Intent) {
            when (intent.action) {
                "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete" -> loadData()
            }
        }
    }

    init {
        this.billHolder = RecordsBillList()
        // Overrides the field's default, so the first load keeps the loaded order until the sort
        // button is pressed.
        this.unsorted = true
        this.presenter = BillPreviewPresenter(this)
    }

    abstract fun enableDate(): Boolean

    abstract fun getRefreshTimeKey(): String?

    abstract fun getTitle(): String?

    private val titleText: String
        get() {
            val title = getTitle()
            // Falls back to the default title for both null and empty strings, so the !! below is
            // only reached with a non-empty title.
            return if (TextUtils.isEmpty(title)) {
                getString(R.string.bill_list_title_default)
            } else {
                title!!
            }
        }

    open fun enableSort(): Boolean {
        return true
    }

    abstract fun loadDataFromAPI()

    abstract fun loadDataFromDB(): List<Bill>

    private fun createSortComparator(): Bill.SortByMoneyDescComparator? {
        // Returning null means callers pass no comparator while unsorted; each sorted call gets a
        // new money-descending comparator.
        return if (this.unsorted) null else Bill.SortByMoneyDescComparator()
    }

    private fun createBillAdapterListener(): BillAdapterListener<RecordsGroup> {
        return object : DefaultItemClickListener<RecordsGroup>() {
            override fun onBillClicked(view: View, bill: Bill, position: Int) {
                super.onBillClicked(view, bill, position)
                showBillPreview(bill)
            }
        }
    }

    internal fun dismissBillPreview() {
        // Does nothing when no preview was ever created or it is already hidden.
        if (this.billPreviewSheet != null && this.billPreviewSheet!!.isVisible) {
            this.billPreviewSheet!!.dismiss()
        }
    }

    private fun showLoading() {
        setLoading(true)
    }

    private fun updateTitle() {
        if (this.billHolder.countOfBills() <= 0) {
            this.titleView.text = titleText
            return
        }

        val count = this.billHolder.countOfBills()
        // The count is shown only from 5 bills up: 3 bills give just the title, 12 give the title
        // followed by 12 and the count unit in full-width brackets.
        if (count < 5) {
            this.titleView.text = titleText
        } else {
            this.titleView.text = "" + titleText + "（" + count + FunctionUtils.getString(R.string.bill_count_unit) + "）"
        }
    }

    private fun toggleSort() {
        // The flag flips first, so the comparator, the re-sort and the label all follow the new
        // mode; unsorted shows label_time, sorted shows sort_by_money.
        this.unsorted = !this.unsorted
        this.billHolder.sort(createSortComparator())
        this.recyclerView.adapter?.notifyDataSetChanged()
        if (this.sortView != null) {
            this.sortView!!.setText(if (this.unsorted) R.string.label_time else R.string.sort_by_money)
        }
    }

    private fun removeBill(bill: Bill) {
        // A negative result means the bill was not in the list, and nothing is redrawn.
        if (this.billHolder.remove(bill) >= 0) {
            this.recyclerView.post(object : Runnable {
                override fun run() {
                    // Removing the last bill closes the sheet instead of showing an empty list.
                    if (billHolder.countOfBills() == 0) {
                        this@AbstractBillListSheet.dismiss()
                        return
                    }
                    updateTitle()
                    adapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    private fun showBillPreview(bill: Bill) {
        // Any open preview is closed first, so at most one preview is shown; each tap creates a
        // new dialog.
        dismissBillPreview()
        billPreviewSheet = BillDetailDialog()
        billPreviewSheet?.setCallback(DeleteClickCallback())
        billPreviewSheet?.show(bill, childFragmentManager, "bill_preview")
    }

    protected fun getSortView(): TextView? {
        return sortView
    }

    protected fun getHandler(): SheetMessageHandler {
        return handler
    }

    protected fun recordRefreshTime() {
        // Uses the same key that loadData passes to AppHelper.timeoutUser.
        AppHelper.recordTimeUser(getRefreshTimeKey())
    }

    protected fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            this.loadingView.visibility = View.VISIBLE
            ViewAnimUtils.rotateView(this.loadingView)
            return
        }
        // When loading ends, hideView is used on the spinner instead of only setting its
        // visibility.
        ViewAnimUtils.hideView(this.loadingView)
    }

    /**
     * The views must be bound before loadData, because showLoading touches loadingView at once and
     * the result later touches recyclerView.
     */
    override fun initViews() {
        super.initViews()
        this.titleView = fview(R.id.sheet_title) as TextView
        this.sortView = findViewWithClick(R.id.bt_sort, object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleSort()
            }
        }) as TextView?
        this.recyclerView = fview(R.id.recyclerview) as RecyclerView
        this.loadingView = fview(R.id.loading_view) as ImageView
        this.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        LocalBroadcast.registerReceiver(this.dataChangeReceiver, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete")
        loadData()
    }

    fun loadData() {
        // 43200000 ms is 12 hours; the timeout check runs on the calling thread before the
        // background read starts.
        val timeout = AppHelper.timeoutUser(getRefreshTimeKey(), 43200000L)
        showLoading()
        ThreadUtils.runInBackground(object : Runnable {
            override fun run() {
                val dataList = loadDataFromDB()
                // The message carries the list back to the handler, so adapter and view updates do
                // not run on the background thread.
                val msg = getHandler().obtainMessage()
                msg.obj = dataList
                msg.what = 17
                // arg1 == 1 asks for a refresh from the API after showing the local data
                msg.arg1 = (if (!timeout && !dataList.isEmpty()) 0 else 1)
                msg.sendToTarget()
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_bill_list
    }

    override fun onDetach() {
        // Cancels pending network requests tagged with this fragment's hashCode.
        VolleyManager.cancelRequest(hashCode())
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        LocalBroadcast.unregisterReceiver(this.dataChangeReceiver)
        super.onDismiss(dialog)
    }

    override fun onGetList(dataList: List<Bill>, loadFromAPI: Boolean) {
        // A result that arrives after the fragment left its host is dropped. When an API load
        // follows, the spinner stays visible until setLoading(false) or onLoadFail is called.
        if (isAdded() && !isDetached()) {
            onLoadSuccess(dataList)
            if (loadFromAPI) {
                loadDataFromAPI()
            } else {
                setLoading(false)
            }
        }
    }

    fun onLoadFail() {
        setLoading(false)
    }

    fun onLoadSuccess(dataList: List<Bill>) {
        if (enableSort()) {
            // 4 is View.INVISIBLE: with fewer than 5 bills the sort button keeps its space but is
            // hidden.
            var visibility: Int = 4
            var sortView = this.sortView
            if (sortView != null) {
                if (dataList.size >= 5)
                    visibility = View.VISIBLE
                sortView.visibility = visibility
            }
        }
        this.billHolder.setBillList(dataList, createSortComparator())
        // A new adapter is built on each load, and it is bound to the same billHolder.
        this.adapter = BillListAdapter(billHolder, enableDate(), true)
        this.adapter?.setOnBillAdapterListener(createBillAdapterListener())
        this.recyclerView.adapter = adapter
        updateTitle()
    }

    companion object {
        const val MSG_LOAD_DB_FINISHED: Int = 17

        /**
         * Only message code 17 is handled; an arg1 of 1 becomes the loadFromAPI flag.
         */
        class SheetMessageHandler(sheet: AbstractBillListSheet) : WeakHandler<AbstractBillListSheet>(sheet) {

            override fun onMessage(msg: Message) {
                if (msg.what == 17) {
                    // This cast relies on loadData always putting a List<Bill> into obj.
                    val dataList = msg.obj as List<Bill>
                    val loadFromAPI = msg.arg1 == 1
                    getRef().onGetList(dataList, loadFromAPI)
                }
            }
        }
    }

    internal inner class DeleteClickCallback : BillDetailDialog.Companion.DeleteCallback() {

        override fun onDeleteClicked(sheet: BillDetailDialog, bill: Bill) {
            // The confirmation dialog is built from the sheet's context, so this needs the
            // fragment to still be attached.
            DialogHelper.buildSimpleAlertDialog(this@AbstractBillListSheet.context!!, R.string.action_delete_short, R.string.bill_delete_confirm_msg, DeleteDialogListener(bill)).show()
            this@AbstractBillListSheet.dismissBillPreview()
        }

        internal inner class DeleteDialogListener(private val bill: Bill) : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                // Calling this again is harmless, because dismissBillPreview checks for a visible
                // preview first.
                this@AbstractBillListSheet.dismissBillPreview()
                this@AbstractBillListSheet.presenter.deleteBill(this.bill, DeleteResultCallback())
            }

            internal inner class DeleteResultCallback : ResultCallback<Boolean> {

                override fun apply(result: Boolean?) {
                    // A null or false result leaves the list as it is, with no message to the user
                    // from this code.
                    if (result != null && result) {
                        this@DeleteDialogListener.bill.let { removeBill(it) }
                    }
                }
            }
        }
    }

}

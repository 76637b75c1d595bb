/*
 * Lets the user review a chosen set of bills and delete them in one request, also pulling in
 * refund and reimbursement bills linked to them. start rejects lists with another user's bill and
 * passes the rest as a parcelable extra. onCreate reads them, builds the views and looks up linked
 * bills on the IO dispatcher, then fills the summary labels and list on the main thread. The
 * delete button checks again, asks for confirmation and sends every id in bills to BillApi. On
 * success DeleteCallback calls removeRefundLinks, which deletes the local rows, unlinks surviving
 * source bills, broadcasts the change and logs the ids.
 */
package com.brarara.qianji.ui.bill.batch

import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.ui.bill.adapter.BillListAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarara.qianji.ui.base.BaseActivity
import com.brarara.qianji.broadcast.BroadcastSender
import app.net.callback.ResultCallback as Callback
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.db.dbhelper.BookDbHelper
import com.brarara.qianji.data.db.dbhelper.LogDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.bill.http.BillApi
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.DialogHelper
import app.base.core.thread.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brarara.qianji.bill.group.RecordsBillList
import app.net.RequestListener
import com.brarara.arc.http.response.ValueResponse
import app.ui.dialog.CollectionUtils
import app.device.vendor.ToastUtils
import app.ui.dialog.ViewUtils

class BillBatchDeleteActivity : BaseActivity() {

    companion object {
        const val EXTRA_BILLS = "extra_bills"

        /**
         * Returns false without opening the screen when checkBills rejects the list, so callers
         * can tell whether it opened.
         */
        fun start(context: Context, bills: List<Bill>): Boolean {
            if (!checkBills(context, bills)) return false
            val intent = Intent(context, BillBatchDeleteActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_BILLS, ArrayList(bills))
            context.startActivity(intent)
            return true
        }

        /**
         * Stops at the first bill that belongs to another user, shows one toast and returns false;
         * an empty list passes and returns true.
         */
        fun checkBills(context: Context, bills: List<Bill>): Boolean {
            for (bill in bills) {
                if (Bill.isOtherUserBill(bill)) {
                    ToastUtils.getInstance().showToast(context, R.string.hint_cant_delete_by_other_user)
                    return false
                }
            }
            return true
        }
    }

    /**
     * Starts as the intent's bills and grows with linked bills found by loadRelatedBills, so their
     * ids are also sent for deletion.
     */
    private var bills: ArrayList<Bill> = ArrayList()
    /**
     * Holds only the bills added as linked bills, not the ones passed in the intent.
     */
    private var extraBills: ArrayList<Bill> = ArrayList()
    /**
     * Distinct bill types and book ids of bills, rebuilt by refreshSummary for the two header
     * labels.
     */
    private var billTypes: Set<Int> = emptySet()
    private var bookIds: Set<Long> = emptySet()

    private lateinit var rvBills: RecyclerView
    private lateinit var billAdapter: BillListAdapter

    override fun getLayout(): Int = R.layout.activity_bill_batch_delete

    /**
     * Order matters: bills must be read before loadRelatedBills scans them, and rvBills must exist
     * before setupAdapter assigns it an adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readBillsFromIntent()
        initViews()
        loadRelatedBills()
    }

    private fun readBillsFromIntent() {
        bills = intent.getParcelableArrayListExtra<Bill>(EXTRA_BILLS) ?: ArrayList()
        // finish() does not return from onCreate, so initViews and loadRelatedBills still run with
        // the empty list.
        if (bills.isEmpty()) {
            ToastUtils.getInstance().showToast(this, R.string.hint_empty_bills)
            finish()
        }
    }

    private fun initViews() {
        setTitle(R.string.batch_delete_title)

        val deleteBtn = findViewById<View>(R.id.btn_batch_delete_delete)
        deleteBtn.setOnClickListener { confirmDelete() }
        ViewUtils.prepareView(deleteBtn)

        rvBills = findViewById(R.id.batch_delete_rv)
        rvBills.layoutManager = LinearLayoutManager(this)

        findViewById<View>(R.id.batch_delete_help).setOnClickListener {
            DialogHelper.buildSimpleConfirmDialog(this, R.string.title_batch_delete, R.string.tip_batch_delete, R.string.ok, null).show()
        }
    }

    /**
     * Refunded bills contribute the keys of refundExtras, or refundBillIdOld when that map is
     * empty and the id is positive; bills with v2 reimbursement contribute the keys of
     * baoxiaoExtras. Ids may repeat, and a fetched bill is skipped when bills already contains an
     * equal one.
     */
    private fun loadRelatedBills() {
        val relatedBillIds = ArrayList<Long>()
        for (bill in bills) {
            if (bill.hasRefund()) {
                val keys = bill.extra?.refundExtras?.keys
                if (CollectionUtils.isNotEmpty(keys)) {
                    relatedBillIds.addAll(keys!!)
                } else if ((bill.extra?.refundBillIdOld ?: 0L) > 0L) {
                    relatedBillIds.add(bill.extra!!.refundBillIdOld)
                }
            }
            if (bill.hasBaoXiaoedV2()) {
                val keys = bill.extra?.baoxiaoExtras?.keys
                if (CollectionUtils.isNotEmpty(keys)) {
                    relatedBillIds.addAll(keys!!)
                }
            }
        }

        if (CollectionUtils.isNotEmpty(relatedBillIds)) {
            // bills and extraBills are changed on the IO dispatcher, and only after that block
            // ends are the summary and adapter built on Main.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    for (id in relatedBillIds) {
                        val relatedBill = BillDbHelper().findByBillId(id, true)
                        if (relatedBill != null && !bills.contains(relatedBill)) {
                            bills.add(relatedBill)
                            extraBills.add(relatedBill)
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    refreshSummary()
                    setupAdapter()
                }
            }
        } else {
            // With no linked ids, the summary and list are built at once on the main thread.
            refreshSummary()
            setupAdapter()
        }
    }

    /** 汇总账单的类型和账本。 */
    private fun refreshSummary() {
        // Example: bills of types 0, 0 and 1 give billTypes {0, 1}, so the label shows two type
        // strings joined by "、".
        billTypes = bills.map { it.type }.toSet()
        bookIds = bills.map { it.bookId }.toSet()
        updateTypeLabel()
        loadBookNames()
    }

    private fun updateTypeLabel() {
        findViewById<TextView>(R.id.tv_batch_delete_type).text =
            billTypes.map { Bill.getTypeString(it) }.joinToString("、")
    }

    /**
     * Looks books up by the logged-in user's id on IO; a missing or nameless book is left out, so
     * the label can list fewer names than bookIds holds.
     */
    private fun loadBookNames() {
        lifecycleScope.launch {
            val names = withContext(Dispatchers.IO) {
                val bookDbHelper = BookDbHelper()
                val loginUserId = AccountManager.getInstance().loginUserID
                ArrayList<String>().apply {
                    for (bookId in bookIds) {
                        val book = bookDbHelper.findById(loginUserId, bookId)
                        book?.name?.let { add(it) }
                    }
                }
            }
            findViewById<TextView>(R.id.tv_batch_delete_book).text = names.joinToString("、")
        }
    }

    /**
     * Called once, after the linked bills have been added, so the list shows the same bills that
     * will be deleted.
     */
    private fun setupAdapter() {
        val adapterViewModel = RecordsBillList()
        adapterViewModel.append(bills)
        // compact mode shows each bill's date, as the bills come from different days
        billAdapter = BillListAdapter(adapterViewModel, true)
        rvBills.adapter = billAdapter
    }

    private fun confirmDelete() {
        // Checked again because linked bills added after start never went through checkBills and
        // may belong to another user.
        if (!checkBills(this, bills)) return
        ViewAnimUtils.buildConfirmDialog(this, null, object : Callback<Boolean> {
            override fun apply(confirm: Boolean?) {
                if (confirm == true) deleteBills()
            }
        }).show()
    }

    /**
     * The progress dialog stays up until DeleteCallback dismisses it, or until an exception thrown
     * while building the request is caught below.
     */
    private fun deleteBills() {
        val dialog = DialogHelper.buildSimpleProgressDialog(this)
        dialog.show()
        try {
            val idList = ArrayList<Long>()
            for (bill in bills) idList.add(bill.billid)
            registerRequest(BillApi().delete(AccountManager.getInstance().loginUserID, idList, DeleteCallback(dialog, this)))
        } catch (exc: Exception) {
            dialog.dismiss()
            ToastUtils.getInstance().showMessage(this, exc.message ?: "批量删除失败")
        }
    }

    /**
     * Keeps a direct reference to the activity so it can run the local cleanup and close the
     * screen when the server answers.
     */
    class DeleteCallback(
        private val dialog: Dialog,
        private val activity: BillBatchDeleteActivity,
    ) : RequestListener<ValueResponse<Int>>() {

        /**
         * The dialog is dismissed for any response; only a non-null successful one triggers local
         * cleanup, RESULT_OK and finish, otherwise the screen stays open without a message.
         */
        override fun onFinish(apiData: ValueResponse<Int>?) {
            super.onFinish(apiData)
            dialog.dismiss()
            if (apiData != null && apiData.isSuccess) {
                activity.removeRefundLinks()
                ToastUtils.getInstance().showSuccess(activity, R.string.tip_batch_delete_done)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

        /**
         * Shows the error text passed in and leaves the screen open so the user can try again.
         */
        override fun onError(errCode: Int, errorMsg: String) {
            dialog.dismiss()
            ToastUtils.getInstance().showMessage(activity, errorMsg)
        }
    }

    /**
     * For each sub bill, the source bill is loaded once and cached in modifyBills, so several
     * refunds of one source all edit the same instance before it is saved. Any exception is
     * printed and stops the remaining steps, while the callback still shows success and finishes.
     */
    private fun removeRefundLinks() {
        try {
            val billIds = ArrayList<Long>()
            for (bill in bills) {
                billIds.add(bill.billid)
            }
            val billDbHelper = BillDbHelper()
            val modifyBills = HashMap<Long, Bill>()
            for (bill in bills) {
                if (bill.isSubBillType) {
                    val isRefund = bill.isRefund
                    // Example: refund bill 7 with refundSourceBillId 3 and bill 3 not in the
                    // batch: bill 3 is loaded, key 7 is removed from its refundExtras and its
                    // money string is recomputed.
                    val relatedBillId = if (isRefund) bill.extra?.refundSourceBillId else if (bill.isEDBaoxiao) bill.extra?.baoxiaoSourceBillId else null
                    var relatedBill: Bill? = null
                    // A source bill that is deleted in the same batch is not loaded or edited,
                    // since its row is removed anyway.
                    if (relatedBillId != null && !billIds.contains(relatedBillId)) {
                        if (modifyBills.containsKey(relatedBillId)) {
                            relatedBill = modifyBills[relatedBillId]
                        } else {
                            val queryBill = billDbHelper.findByBillId(relatedBillId)
                            if (queryBill != null) {
                                modifyBills[relatedBillId] = queryBill
                                relatedBill = queryBill
                            }
                        }
                    }
                    if (bill.isRefund) {
                        relatedBill?.extra?.refundExtras?.remove(bill.billid)
                    } else if (bill.isEDBaoxiao) {
                        relatedBill?.extra?.baoxiaoExtras?.remove(bill.billid)
                    }
                    relatedBill?.resetMoneyStr()
                }
            }
            // Rows are deleted by primary key before the edited source bills are saved back.
            billDbHelper.deleteListByPK(billIds)
            billDbHelper.saveList(modifyBills.values, false)
            notifyBillsChanged()
            // Logging runs on a background thread, with the ids joined by commas and line breaks.
            ThreadUtils.execute { logDeletedBillIds(billIds) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 广播通知账单批量删除和资产变化。 */
    private fun notifyBillsChanged() {
        BroadcastSender.onBillBatchDelete()
        // A second broadcast announces an asset change next to the batch-delete broadcast.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed")
    }

    private fun logDeletedBillIds(billIds: List<Long>) {
        LogDbHelper.insert("BillBatchDelete", billIds.joinToString(",\r\n"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button behaves like the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows the most recent auto-bill log entries, up to 300, from AutoBillLogRepository in a
 * RecyclerView. onCreate wires the list and calls reloadLogs, which hands a fresh list to
 * LogAdapter; the menu's clear item empties the repository and reloads. Each row sums up one log
 * from its nativeLog map, either as amount and category or as an action label. Its detail button
 * opens AutoBillLogDetailActivity by log id, and its bill button loads the linked Bill on a worker
 * thread and shows it in a dialog on the UI thread. A long press copies the log as pretty-printed
 * JSON.
 */
package com.brarara.qianji.auto.log

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.google.gson.GsonBuilder
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import ed.AutoBillLog
import ed.AutoBillLogRepository
import com.brarara.qianji.ui.base.BaseActivity
import com.brarara.qianji.bill.detail.BillDetailDialog as BillInfoDialog
import app.base.core.thread.ThreadUtils
import utils.DialogUtils
import app.device.vendor.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 简单日志查看页面，展示自动记账日志列表。 */
class AutoBillLogListActivity : BaseActivity() {

    /**
     * LogAdapter is an inner class, so its rows read timeFormat and call toPrettyJson on this
     * activity instance.
     */
    val adapter = LogAdapter()
    /**
     * Renders each log's timeMs, read as epoch milliseconds, in the device's default locale;
     * onBindViewHolder is its only user.
     */
    val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    lateinit var recyclerView: RecyclerView

    override fun getLayout(): Int = R.layout.activity_auto_bill_log_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("自动记账日志")

        recyclerView = findViewById(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The first load runs synchronously on the main thread, the same as every later reload.
        reloadLogs()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_clear_only, menu)
        menu.findItem(R.id.menu_clear)?.title = "清空"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_clear) {
            // clearAll reports success as a Boolean, and the list reloads only on success, so a
            // failed clear leaves the old rows on screen.
            if (AutoBillLogRepository.clearAll()) {
                ToastUtils.getInstance().showSuccess(this, "已清空")
                reloadLogs()
            } else {
                ToastUtils.getInstance().showError(this, "清空失败")
            }
            // Returning true consumes the clear item so the base class never handles it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun reloadLogs() {
        // The repository is read on the calling thread with a cap of 300 entries, and rows appear
        // in the order it returns them.
        val logs = AutoBillLogRepository.list(300)
        adapter.submit(logs)
    }

    fun toPrettyJson(log: AutoBillLog): String {
        return try {
            // The copy drops the recognitionData key from nativeLog before it is serialized, and
            // the log shown in the list keeps its map as it was; a null nativeLog stays null.
            val copy = log.copy(
                nativeLog = log.nativeLog?.filterKeys { it != "recognitionData" }
            )
            GsonBuilder().setPrettyPrinting().create().toJson(copy)
        } catch (e: Throwable) {
            // Any failure during serialization falls back to the log's toString, so the copy
            // action still gets some text.
            log.toString()
        }
    }

    inner class LogAdapter : RecyclerView.Adapter<LogViewHolder>() {
        private val items = arrayListOf<AutoBillLog>()

        /**
         * Replaces the whole list and redraws every row with no diffing; the elements are copied
         * into this adapter's own list.
         */
        fun submit(list: List<AutoBillLog>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_auto_bill_log)
            return LogViewHolder(view)
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val log = items[position]
            // A null nativeLog is treated as empty, so every lookup below returns null and the row
            // falls back to the action label.
            val native = log.nativeLog ?: emptyMap()
            // A missing or non-String matchingMode becomes "-", which hides the AI tag.
            val matchMode = native["matchingMode"] as? String ?: "-"
            val source = native["source"] as? String
            val billId = log.billId ?: 0L

            holder.tvTime.text = timeFormat.format(Date(log.timeMs))
            // The tag shows only for matchingMode "ai". Its text is "OCR" when source is
            // android_share_ocr and "AI" for any other source, including a missing one.
            holder.tvAiTag.visibility = if (matchMode == "ai") View.VISIBLE else View.GONE
            holder.tvAiTag.text = when (source) {
                "android_share_ocr" -> "OCR"
                else -> "AI"
            }

            // Final values win over draft values. For example, with no finalAmount and a
            // draftAmount of 12.5, the row reads "¥12.5  " followed by the category, and map
            // values are printed through string templates.
            val amount = native["finalAmount"] ?: native["draftAmount"]
            val category = native["finalCategoryName"] ?: native["draftCategoryName"]
            val text = StringBuilder()
            if (amount != null) text.append("¥$amount  ")
            if (category != null) text.append("$category")
            // This runs only when the log has neither an amount nor a category. Known actions get
            // a label and any other action is shown as it is.
            if (text.isEmpty()) {
                val action = log.action
                text.append(
                    when (action) {
                        "saved" -> "已保存"
                        "canceled" -> "已取消"
                        "feedback" -> "已反馈"
                        else -> action
                    }
                )
            }
            holder.tvAmountCategory.text = text.toString()

            // The listeners are set again on every bind, so a recycled holder always acts on the
            // log it currently shows.
            holder.btnDetail.setOnClickListener { openDetail(log, it) }
            holder.btnViewBill.setOnClickListener { viewBill(billId, this@AutoBillLogListActivity, it) }
            holder.itemView.setOnLongClickListener { copyLogJson(this@AutoBillLogListActivity, log, it) }
        }

        override fun getItemCount(): Int = items.size

        private fun openDetail(log: AutoBillLog, view: View) {
            AutoBillLogDetailActivity.Companion.start(view.context, log.id)
        }

        /**
         * billId arrives as 0 when the log has none, so any non-positive id shows an info toast
         * and skips the lookup.
         */
        private fun viewBill(billId: Long, activity: AutoBillLogListActivity, view: View) {
            if (billId > 0) {
                // The database lookup runs off the main thread, and its result comes back through
                // runOnUiThread before any UI is touched.
                ThreadUtils.execute {
                    loadBillAndShow(billId, activity)
                }
            } else {
                ToastUtils.getInstance().showInfo(activity.thisActivity(), "未关联账单")
            }
        }

        private fun loadBillAndShow(billId: Long, activity: AutoBillLogListActivity) {
            val bill = BillDbHelper().findByBillId(billId, true)
            activity.runOnUiThread { showBillPreview(bill, activity) }
        }

        private fun showBillPreview(bill: Bill?, activity: AutoBillLogListActivity) {
            // A lookup that found no bill shows an error toast instead of the dialog.
            if (bill == null) {
                ToastUtils.getInstance().showError(activity.thisActivity(), "账单不存在")
                return
            }
            val dialog = BillInfoDialog()
            dialog.show(bill, activity.supportFragmentManager, "auto_bill_log_bill_preview")
        }

        private fun copyLogJson(activity: AutoBillLogListActivity, log: AutoBillLog, view: View): Boolean {
            // Returning true consumes the long press, so no click listener runs after the copy.
            DialogUtils.copyText(view.context, activity.toPrettyJson(log), "", null)
            return true
        }
    }

    inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvAiTag: TextView = itemView.findViewById(R.id.tv_ai_tag)
        val tvAmountCategory: TextView = itemView.findViewById(R.id.tv_amount_category)
        val btnDetail: TextView = itemView.findViewById(R.id.btn_detail)
        val btnViewBill: TextView = itemView.findViewById(R.id.btn_view_bill)
    }

    companion object {
        /**
         * Starts the screen with a plain explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AutoBillLogListActivity::class.java))
        }
    }
}

/*
 * Wraps the batch-mode bar's views: init wires each button to the callback, and
 * updateSelectedCount stores the chosen bills that delete, modify and download hand on. The
 * callback is read at click time, so it may be set after construction.
 */
package batch

import android.view.View
import android.widget.TextView
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Bill

/**
 * The bottom bar of a bill list in batch mode: how many bills are chosen, and cancel, select all,
 * delete, modify and download images, the last three handed the chosen bills.
 */
class BatchPanel(view: View) {

    interface Callback {
        fun onCancelClicked()
        fun onSelectAllClicked()
        fun onDeleteClicked(bills: List<Bill>)
        fun onModifyClicked(bills: List<Bill>)
        fun onDownloadImagesClicked(bills: List<Bill>)
    }

    private var callback: Callback? = null
    /**
     * Empty until the first updateSelectedCount, so an early delete, modify or download passes an
     * empty list.
     */
    private var bills: List<Bill> = emptyList()
    private val countView: TextView = view.findViewById(R.id.batch_count)

    /**
     * Taps before setCallback find a null callback and do nothing.
     */
    init {
        view.findViewById<View>(R.id.batch_cancel).setOnClickListener { callback?.onCancelClicked() }
        view.findViewById<View>(R.id.batch_select_all).setOnClickListener { callback?.onSelectAllClicked() }
        view.findViewById<View>(R.id.batch_delete).setOnClickListener { callback?.onDeleteClicked(bills) }
        view.findViewById<View>(R.id.batch_modify).setOnClickListener { callback?.onModifyClicked(bills) }
        view.findViewById<View>(R.id.batch_download_images).setOnClickListener { callback?.onDownloadImagesClicked(bills) }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * count is shown as given and the list is stored as given; the caller keeps the two in
     * agreement.
     */
    fun updateSelectedCount(count: Int, selectedBills: List<Bill>) {
        bills = selectedBills
        countView.text = "已选 $count 笔"
    }
}

/*
 * Picks the summary shown on a log entry's bill card: a saved bill wins, otherwise the log map's
 * final values, falling back to its draft values.
 */
package com.brarara.qianji.auto.log

import com.brarara.qianji.data.model.Bill

/** The bill shown on top of a log entry, from the saved bill when it is loaded, else from the log. */
object BillLogCalculator {

    class Summary(
        val amount: String?,
        val categoryName: String?,
        val remark: String?,
        val timeMillis: Long?
    )

    /** Null when the log holds neither an amount nor a category and no bill is loaded. */
    @JvmStatic
    fun calculate(nativeLog: Map<String, Any?>, action: String?, bill: Bill?): Summary? {
        /**
         * The loaded bill is used only for the "saved" action; for any other action the log's own
         * values are shown even when a bill is passed.
         */
        if (bill != null && action == "saved") {
            return Summary(bill.money.toString(), bill.category?.name, bill.remark, bill.timeInSec * 1000L)
        }
        val amount = nativeLog["finalAmount"] ?: nativeLog["draftAmount"]
        val category = nativeLog["finalCategoryName"] ?: nativeLog["draftCategoryName"]
        if (amount == null && category == null) {
            return null
        }
        /**
         * Any Number is accepted and truncated to Long, so a parsed Double works; a missing or
         * non-number billTime leaves the time empty.
         */
        val time = (nativeLog["billTime"] as? Number)?.toLong()
        return Summary(amount?.toString(), category?.toString(), nativeLog["remark"] as? String, time)
    }
}

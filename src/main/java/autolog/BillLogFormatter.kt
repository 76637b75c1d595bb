/*
 * Builds the plain text of one auto-record log entry in a fixed order: header, log id, time,
 * action, optional bill id, then one bracketed section per non-blank native field, then the saved
 * bill if one is given.
 */
package autolog

import com.brarara.qianji.data.model.Bill
import ed.AutoBillLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Plain text of a log entry for sharing or feedback: a header, the non-empty fields, the saved bill. */
object BillLogFormatter {

    @JvmStatic
    fun buildDetailPlainText(log: AutoBillLog, bill: Bill?): String {
        val sb = StringBuilder("【自动记账反馈】\n")
        sb.append("日志ID: ").append(log.id).append('\n')
        // timeMs is in milliseconds and is printed in the device's default time zone and locale; a
        // new formatter is made on each call.
        sb.append("时间: ").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(log.timeMs))).append('\n')
        sb.append("动作: ").append(log.action).append('\n')
        // The bill id line appears only when the log has one.
        log.billId?.let { sb.append("账单ID: ").append(it).append('\n') }
        // Entries whose value is null or whose text is blank are skipped; each kept entry becomes
        // a blank line, "[key]" and the value.
        log.nativeLog?.forEach { (key, value) ->
            if (value != null && value.toString().isNotBlank()) {
                sb.append('\n').append('[').append(key).append("]\n").append(value).append('\n')
            }
        }
        // A null bill leaves the saved-bill section out; a missing category prints "-" and a null
        // remark prints nothing.
        if (bill != null) {
            sb.append("\n[保存的账单]\n")
                .append("金额: ").append(bill.money).append('\n')
                .append("分类: ").append(bill.category?.name ?: "-").append('\n')
                .append("备注: ").append(bill.remark ?: "").append('\n')
        }
        return sb.toString()
    }
}

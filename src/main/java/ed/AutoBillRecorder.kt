/*
 * Builds an AutoBillLog for each outcome of the auto-record card and appends it through
 * AutoBillLogRepository. baseLog fills the match and capture details shared by all entries from
 * the applied MatchContext and the BillInfo. writeSaved then adds the fields of the stored Bill,
 * while cardLog adds what the card showed for cancelled and feedback entries. Each entry gets a
 * random UUID as its id, which AutoBillLogRepository.read looks up.
 */
package ed

import android.os.Build
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.mivelia.qianji.auto.model.BillInfo
import java.util.UUID

/**
 * Writes an auto-record log entry when a card is saved, cancelled or reported. The nativeLog map
 * holds the keys the log screens read: matchingMode, source, requestId, error, times, rawText,
 * aiText, draftAmount, finalAmount, finalCategoryName, systemInfo, billLog and nodeInfo.
 */
object AutoBillRecorder {

    /**
     * LinkedHashMap keeps keys in insertion order, so the JSON written by the repository lists
     * them in this order. A null snapshot or info leaves the derived values null, and matchingMode
     * falls back to local.
     */
    private fun baseLog(snapshot: MatchSnapshot?, info: BillInfo?): MutableMap<String, Any?> {
        val applied = snapshot?.applied
        val map = LinkedHashMap<String, Any?>()
        // Only an applied context whose source is exactly ai counts as AI; having no applied
        // context also gives local.
        map["matchingMode"] = if (applied?.source == "ai") "ai" else "local"
        map["source"] = "android_accessibility"
        map["requestId"] = applied?.clientOrderId
        // The applied context's error wins. The AI attempt's error shows only when the applied one
        // has none, for example a local match applied after a failed AI attempt.
        map["error"] = applied?.errorMsg ?: snapshot?.ai?.errorMsg
        map["times"] = applied?.timingsJson
        map["rawText"] = applied?.textRaw
        map["aiText"] = applied?.textSanitized
        map["draftAmount"] = info?.amount
        // Brand, model and API level joined with spaces, such as BRAND MODEL Android 34.
        map["systemInfo"] = Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT
        map["billLog"] = info?.toString()
        map["nodeInfo"] = info?.nodeInfoText
        return map
    }

    /**
     * Used for cancelled and feedback entries, which have no saved bill, so billId stays null and
     * the values come from the card's fields rather than from a Bill.
     */
    private fun cardLog(
        action: String, snapshot: MatchSnapshot?, info: BillInfo?, billType: Int, category: Category?,
        from: AssetAccount?, to: AssetAccount?, remark: String?, timeMillis: Long?, money: Double?, fee: Double?
    ): AutoBillLog {
        val map = baseLog(snapshot, info)
        map["billType"] = billType
        map["finalAmount"] = money
        map["fee"] = fee
        map["finalCategoryName"] = category?.name
        map["asset1"] = from?.name
        map["asset2"] = to?.name
        map["remark"] = remark
        map["billTime"] = timeMillis
        return AutoBillLog(UUID.randomUUID().toString(), System.currentTimeMillis(), action, null, map)
    }

    /**
     * Records the bill id plus the stored bill's type, money, category and remark. Unlike cardLog,
     * it adds no fee, accounts or bill time.
     */
    @JvmStatic
    fun writeSaved(bill: Bill, snapshot: MatchSnapshot?, info: BillInfo?) {
        val map = baseLog(snapshot, info)
        map["billType"] = bill.type
        map["finalAmount"] = bill.money
        map["finalCategoryName"] = bill.category?.name
        map["remark"] = bill.remark
        AutoBillLogRepository.add(AutoBillLog(UUID.randomUUID().toString(), System.currentTimeMillis(), "saved", bill.billid, map))
    }

    @JvmStatic
    fun writeCanceled(
        snapshot: MatchSnapshot?, info: BillInfo?, billType: Int, category: Category?, from: AssetAccount?,
        to: AssetAccount?, remark: String?, timeMillis: Long?, money: Double?, fee: Double?
    ) {
        AutoBillLogRepository.add(cardLog("canceled", snapshot, info, billType, category, from, to, remark, timeMillis, money, fee))
    }

    /** Logs the card as the user reports it and returns the entry for the feedback text. */
    @JvmStatic
    fun writeFeedbackSnapshot(
        snapshot: MatchSnapshot?, info: BillInfo?, billType: Int, category: Category?, from: AssetAccount?,
        to: AssetAccount?, remark: String?, timeMillis: Long?, money: Double?, fee: Double?
    ): AutoBillLog {
        val log = cardLog("feedback", snapshot, info, billType, category, from, to, remark, timeMillis, money, fee)
        AutoBillLogRepository.add(log)
        return log
    }
}

/**
 * Formats a log entry as plain text by passing it to BillLogFormatter with null as the second
 * argument.
 */
object FeedbackSnapshotFormatter {
    @JvmStatic
    fun buildDetailPlainText(log: AutoBillLog): String = autolog.BillLogFormatter.buildDetailPlainText(log, null)
}

/*
 * Builds the JSON log of one screenshot-to-bill attempt and can store it as a failed auto-record
 * entry. buildNativeLogJson writes the draft under the draft keys, remark and billTime in
 * milliseconds, which is where BillLogCalculator looks when no saved bill applies; writeFailure
 * parses that JSON back into a map for the repository.
 */
package com.brarara.qianji.auto.ocr

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ed.AutoBillLog
import ed.AutoBillLogRepository
import java.util.UUID

/** The OCR attempt's log entry, as JSON in the keys the auto-record log screens read. */
object OcrNativeLog {

    private val gson = Gson()

    @JvmStatic
    fun buildNativeLogJson(
        ocrText: String?,
        normalizedText: String?,
        responseJson: String?,
        requestId: String?,
        timingJson: String?,
        error: String?,
        draft: OcrDraftBuilder.Draft?
    ): String {
        // A LinkedHashMap keeps the keys in insertion order in the JSON.
        val map = LinkedHashMap<String, Any?>()
        map["matchingMode"] = "ai"
        map["source"] = "android_share_ocr"
        map["ocrText"] = ocrText
        map["filteredOcrText"] = normalizedText
        map["response"] = responseJson
        map["requestId"] = requestId
        map["times"] = timingJson
        map["error"] = error
        if (draft != null) {
            map["draftAmount"] = draft.bill.money
            map["draftCategoryName"] = draft.bill.category?.name
            map["remark"] = draft.bill.remark
            // Seconds back to milliseconds, the unit BillLogCalculator reads from billTime.
            map["billTime"] = draft.bill.timeInSec * 1000L
        }
        map["systemInfo"] = Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT
        return gson.toJson(map)
    }

    /** Keeps a failed attempt in the auto-record log. */
    @JvmStatic
    fun writeFailure(nativeLog: String) {
        // JSON that cannot be parsed still logs the failure, only without its details.
        val map: Map<String, Any?>? = try {
            gson.fromJson(nativeLog, object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
        } catch (e: Exception) {
            null
        }
        AutoBillLogRepository.add(AutoBillLog(UUID.randomUUID().toString(), System.currentTimeMillis(), "failed", null, map))
    }
}

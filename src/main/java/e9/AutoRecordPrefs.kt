/*
 * Stores the auto-record switches, the duplicate-check mode and a per-day count of bills saved
 * from the card in the app preferences through PrefUtils. The two trial times are read from
 * preferences once and then served from memory. They stay cached until clearCache or
 * onVipPurchased sets the fields back to null, so a trial time newly written to preferences shows
 * only after one of those calls. Remark capture defaults to on; every other switch defaults to
 * off.
 */
package e9

import android.content.Context
import lib.base.core.prefs.PrefUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Auto-record switches and counters, kept in the app preferences. The trial times written by the
 * home screen ("autorecord.trial.start5" / "autorecord.trial.expired5", in seconds) are cached
 * here until [clearCache].
 */
object AutoRecordPrefs {

    private const val KEY_OCR = "autorecord.ocr.enabled"
    private const val KEY_DIAGNOSTIC = "autorecord.diagnostic.enabled"
    private const val KEY_AI_MATCH = "autorecord.aimatch.enabled"
    private const val KEY_NOTIFICATION = "autorecord.notification.enabled"
    private const val KEY_SCREENSHOT = "autorecord.screenshot.enabled"
    private const val KEY_REMARK = "autorecord.remark.enabled"
    private const val KEY_DUP_MODE = "autorecord.dup.mode"
    private const val KEY_BILL_COUNT = "autorecord.bill.count"
    private const val KEY_BILL_COUNT_DAY = "autorecord.bill.count.day"
    /**
     * Public, unlike the other keys, so other code can use the same key names for the trial times
     * that this object reads.
     */
    const val KEY_TRIAL_START = "autorecord.trial.start5"
    const val KEY_TRIAL_EXPIRED = "autorecord.trial.expired5"

    /**
     * Null means not read yet. A stored 0, which is also what an absent key reads as, is cached
     * like any other value and is not re-read until clearCache.
     */
    @Volatile
    private var trialStart: Long? = null

    @Volatile
    private var trialExpired: Long? = null

    @JvmStatic
    fun isOcrEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_OCR, false)

    @JvmStatic
    fun setOcrEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_OCR, enabled)

    /** The OCR share screen works only while OCR auto-record is switched on. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = isOcrEnabled(context)

    @JvmStatic
    fun isDiagnosticEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_DIAGNOSTIC, false)

    @JvmStatic
    fun setDiagnosticEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_DIAGNOSTIC, enabled)

    @JvmStatic
    fun isAiMatchEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_AI_MATCH, false)

    @JvmStatic
    fun setAiMatchEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_AI_MATCH, enabled)

    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_NOTIFICATION, false)

    @JvmStatic
    fun setNotificationEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_NOTIFICATION, enabled)

    @JvmStatic
    fun isScreenshotEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_SCREENSHOT, false)

    @JvmStatic
    fun setScreenshotEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_SCREENSHOT, enabled)

    @JvmStatic
    fun isRemarkEnabled(context: Context): Boolean = PrefUtils.getBoolean(KEY_REMARK, true)

    @JvmStatic
    fun setRemarkEnabled(context: Context, enabled: Boolean) = PrefUtils.put(KEY_REMARK, enabled)

    /** 0 off, 1 same category, 2 strict; the home screen indexes its labels with it. */
    @JvmStatic
    fun getDupMode(context: Context): Int = PrefUtils.getInt(KEY_DUP_MODE, 1).coerceIn(0, 2)

    /**
     * Stores mode unchecked because getDupMode clamps on read: a stored 5 reads as 2, -1 reads as
     * 0, and an unset key reads as 1.
     */
    @JvmStatic
    fun setDupMode(context: Context, mode: Int) = PrefUtils.put(KEY_DUP_MODE, mode)

    /**
     * The calendar day as yyyyMMdd with Locale.US, so the digits stay ASCII whatever the device
     * locale; the stored day string is compared against it.
     */
    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** Bills saved from the floating card today. */
    @JvmStatic
    fun getBillCount(context: Context): Int =
        if (PrefUtils.getString(KEY_BILL_COUNT_DAY, "") == today()) PrefUtils.getInt(KEY_BILL_COUNT, 0) else 0

    /**
     * Builds on getBillCount, so the first save of a new day restarts at 1: a count of 7 stored
     * under yesterday's day reads as 0 and is written back as 1 under today's.
     */
    @JvmStatic
    fun addBillCount(context: Context) {
        val count = getBillCount(context) + 1
        // The day is written along with the count so that a later getBillCount matches today's day
        // and returns this count.
        PrefUtils.put(KEY_BILL_COUNT_DAY, today())
        PrefUtils.put(KEY_BILL_COUNT, count)
    }

    /**
     * The first call reads the stored seconds (0 when missing) and caches them; later calls return
     * the cache even if preferences change.
     */
    @JvmStatic
    fun getTrialStart(): Long = trialStart ?: PrefUtils.getLong(KEY_TRIAL_START, 0L).also { trialStart = it }

    @JvmStatic
    fun getTrialExpired(): Long = trialExpired ?: PrefUtils.getLong(KEY_TRIAL_EXPIRED, 0L).also { trialExpired = it }

    /**
     * Drops both cached trial values so the next getter call reads preferences again.
     */
    @JvmStatic
    fun clearCache() {
        trialStart = null
        trialExpired = null
    }

    /** VIP comes from the account, so only the cached trial values need dropping. */
    @JvmStatic
    fun onVipPurchased() = clearCache()

    /** The floating card fills the remark the screen gave only while remark capture is on. */
    @JvmStatic
    fun isFillRemarkEnabled(context: Context): Boolean = isRemarkEnabled(context)

    /** The screenshot goes onto the bill as an image only while screenshot capture is on. */
    @JvmStatic
    fun isFillImageEnabled(context: Context): Boolean = isScreenshotEnabled(context)

    /**
     * Returns the same fixed title whatever the context, as getServiceSummary does for its
     * summary.
     */
    @JvmStatic
    fun getServiceTitle(context: Context): String = "钱迹自动记账"

    @JvmStatic
    fun getServiceSummary(context: Context): String = "识别支付完成页面，弹出记账卡片"
}

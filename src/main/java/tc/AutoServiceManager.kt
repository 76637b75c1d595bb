/*
 * getTrialStatus checks VIP first, then compares the trial expiry stored in AutoRecordPrefs with
 * the clock. canUseAutoRecord, canUseAiMatch and revokeAutoRecordIfDenied all act on its type.
 * checkAutoServiceStatus instead combines the accessibility checks with the stored switch.
 */
package tc

import accessibility.AccessibilityChecker
import android.content.Context
import autoservice.TrialStatus
import com.brarara.qianji.app.account.AccountManager
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import e9.AutoRecordPrefs
import lib.base.core.prefs.PrefUtils

object AutoServiceStatus {
    const val STATUS_CLOSE = 0
    const val STATUS_OPEN = 1

    /** Enabled in the system settings but not connected. */
    const val STATUS_FAULT = -1
}

/**
 * Entitlement and state of auto-record. A VIP account may use it; otherwise only a trial the
 * server started, whose times the home screen stores (seconds).
 */
object AutoServiceManager {

    @JvmStatic
    fun getTrialStatus(): TrialStatus {
        if (AccountManager.getInstance().isVip) {
            // Type codes are 1 for VIP, 0 for a running trial, -1 for an expired trial and -2 for
            // no stored trial. The second value is the expiry, or -1 when there is none.
            return TrialStatus(1, -1)
        }
        val expired = AutoRecordPrefs.getTrialExpired()
        if (expired <= 0L) {
            return TrialStatus(-2, -1)
        }
        // The millisecond clock is divided by 1000 to match the stored seconds. A time equal to
        // the expiry already counts as expired: expiry 1000 at now 1000 gives -1.
        val now = System.currentTimeMillis() / 1000L
        return if (now < expired) TrialStatus(0, expired) else TrialStatus(-1, expired)
    }

    @JvmStatic
    fun canUseAutoRecord(): Boolean {
        val type = getTrialStatus().type
        return type == 1 || type == 0
    }

    /** AI matching comes with the same entitlement. */
    @JvmStatic
    fun canUseAiMatch(): Boolean = canUseAutoRecord()

    /**
     * When the entitlement is gone, the stored switch is turned off and the service stops
     * recording; returns whether it was denied.
     */
    @JvmStatic
    fun revokeAutoRecordIfDenied(): Boolean {
        if (canUseAutoRecord()) {
            return false
        }
        // Only a switch that is on gets written, so later calls while denied just return true.
        if (PrefUtils.getBoolean("auto_record_switch", false)) {
            PrefUtils.put("auto_record_switch", false)
            SelectToSpeakService.o.d(false)
        }
        return true
    }

    @JvmStatic
    fun checkAutoServiceStatus(context: Context): Int {
        // Checked in order: disabled in settings gives CLOSE before binding is looked at. The
        // stored switch matters only when the service is both enabled and bound.
        if (!AccessibilityChecker.isAccessibilityEnabled(context)) {
            return AutoServiceStatus.STATUS_CLOSE
        }
        if (!AccessibilityChecker.isBound(context)) {
            return AutoServiceStatus.STATUS_FAULT
        }
        return if (PrefUtils.getBoolean("auto_record_switch", false)) AutoServiceStatus.STATUS_OPEN else AutoServiceStatus.STATUS_CLOSE
    }
}

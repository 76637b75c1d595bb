/*
 * Checks whether the service needs repair and reports exactly one HealResult through the callback.
 * It reports NO_FAULT when auto-record is off or the state is not FAULT, and CANNOT_HEAL without
 * the secure-settings permission; otherwise it reports the outcome of re-enabling. The early exits
 * call back at once, while a repair attempt calls back later on the main thread.
 */
package accessibility

import android.content.Context
import diagnostic.DiagnosticLogger
import lib.base.core.prefs.PrefUtils

/**
 * Repairs a service that is enabled but not connected, by enabling it again through
 * Settings.Secure, when the user has auto-record switched on and the permission is granted.
 */
object FaultHealer {

    enum class HealResult { NO_FAULT, CANNOT_HEAL, FAULT_HEALED, FAULT_HEAL_FAILED }

    @JvmStatic
    fun heal(context: Context, callback: (HealResult) -> Unit) {
        val switchOn = PrefUtils.getBoolean("auto_record_switch", false)
        if (!switchOn || AccessibilityChecker.getBindState(context) != BindState.FAULT) {
            callback(HealResult.NO_FAULT)
            return
        }
        if (!SecureSettingsHelper.canWriteSecureSettings(context)) {
            callback(HealResult.CANNOT_HEAL)
            return
        }
        DiagnosticLogger.log(context, "HEAL", "re-enable service after fault")
        SecureSettingsHelper.enableAccessibility(context) { granted ->
            callback(if (granted) HealResult.FAULT_HEALED else HealResult.FAULT_HEAL_FAILED)
        }
    }
}

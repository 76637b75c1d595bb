/*
 * Works out the state of the auto-record accessibility service from two sources: the
 * colon-separated list of enabled services in Settings.Secure, and the service's own connected
 * flag. getBindState reads the settings first. A service that is connected but no longer listed
 * therefore still counts as DISABLED, and only a listed service is asked whether it is connected.
 */
package accessibility

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.google.android.accessibility.selecttospeak.SelectToSpeakService

/** Binding state of the auto-record accessibility service. */
enum class BindState {
    /** Enabled in the system settings and connected. */
    RUNNING,

    /** Enabled in the system settings but not connected (killed or crashed). */
    FAULT,

    /** Not enabled in the system settings. */
    DISABLED
}

typealias BindStatus = BindState

/**
 * Reads whether the auto-record accessibility service is enabled in the system settings and
 * whether it is connected.
 */
object AccessibilityChecker {

    @JvmStatic
    fun serviceComponent(context: Context): ComponentName =
        ComponentName(context.packageName, SelectToSpeakService::class.java.name)

    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean {
        val enabled = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        val own = serviceComponent(context)
        // Each entry is parsed back into a ComponentName and compared with ours, so both the short
        // ".Cls" form and the full class form match. An entry that cannot be parsed gives null and
        // never matches.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == own }
    }

    @JvmStatic
    fun isBound(context: Context): Boolean = SelectToSpeakService.isConnected()

    @JvmStatic
    fun getBindState(context: Context): BindState = when {
        !isAccessibilityEnabled(context) -> BindState.DISABLED
        isBound(context) -> BindState.RUNNING
        else -> BindState.FAULT
    }

    @JvmStatic
    fun getStatus(context: Context): BindStatus = getBindState(context)
}

/*
 * Switches the auto-record service on by rewriting the enabled-service list in Settings.Secure, so
 * the user does not have to visit settings, and exposes the same steps under the names the home
 * screen calls. enableAccessibility checks the permission, rewrites the list, then reports on the
 * main thread after a delay, whether or not anything was written.
 */
package accessibility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import diagnostic.DiagnosticLogger

/**
 * Turns the accessibility service on through Settings.Secure, which needs the
 * WRITE_SECURE_SETTINGS permission (granted once over adb).
 */
object SecureSettingsHelper {

    @JvmStatic
    fun canWriteSecureSettings(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED

    /**
     * Adds the service to the enabled list (removing it first when it is listed but not connected,
     * so the system binds it again). The callback runs on the main thread once the system had
     * time to bind, with whether the service is enabled.
     */
    @JvmStatic
    fun enableAccessibility(context: Context, callback: (Boolean) -> Unit) {
        val app = context.applicationContext
        var written = false
        if (canWriteSecureSettings(app)) {
            try {
                val resolver = app.contentResolver
                val own = AccessibilityChecker.serviceComponent(app).flattenToString()
                val current = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                // Keeps every other enabled service and drops blanks and our own entry, so ours is
                // never listed twice. A null setting starts from an empty list.
                val others = current?.split(':')?.filter { it.isNotBlank() && it != own } ?: emptyList()
                // Example: "a/a.A:pkg/pkg.S" with own "pkg/pkg.S" gives others ["a/a.A"], written
                // first as "a/a.A" and then as "a/a.A:pkg/pkg.S".
                Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, others.joinToString(":"))
                Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, (others + own).joinToString(":"))
                Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
                written = true
            } catch (e: Exception) {
                DiagnosticLogger.log(app, "SECURE", "enable failed: ${e.message}")
            }
        }
        // Copied into a val so the posted lambda sees a fixed value. The 500 ms delay gives the
        // system time to bind before the setting is read back, and a failed or unpermitted write
        // reports false without reading it.
        val result = written
        Handler(Looper.getMainLooper()).postDelayed({
            callback(result && AccessibilityChecker.isAccessibilityEnabled(app))
        }, 500)
    }
}

/** The home screen's name for [SecureSettingsHelper]. */
object SecureSettings {

    @JvmStatic
    fun canWriteSecure(context: Context): Boolean = SecureSettingsHelper.canWriteSecureSettings(context)

    @JvmStatic
    fun requestWriteSecure(context: Context, callback: (Boolean) -> Unit) =
        SecureSettingsHelper.enableAccessibility(context, callback)

    /** The adb command that grants the permission to this app. */
    @JvmStatic
    fun getAdbCommand(context: Context): String =
        "adb shell pm grant ${context.packageName} ${Manifest.permission.WRITE_SECURE_SETTINGS}"
}

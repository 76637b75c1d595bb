/*
 * Checks the overlay permission and the battery-optimization exemption, and opens the system or
 * vendor screens where the user grants what auto-record needs. Every opener goes through open,
 * which adds NEW_TASK so a non-activity context can start the screen. open falls back to this
 * app's details page when the target cannot start. ManufacturerHelper chooses the vendor screen
 * and OverlayChecker wraps the overlay check.
 */
package accessibility

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Overlay and battery checks, and the system screens the auto-record guide opens. */
object SettingsHelper {

    /** Whether the app may draw the floating card over other apps. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = OverlayChecker.canDrawOverlay(context)

    @JvmStatic
    fun isBatteryIgnored(context: Context): Boolean {
        // Without a PowerManager the answer is false, the same as not exempt.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    @JvmStatic
    fun openOverlaySettings(context: Context) {
        open(context, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
    }

    @JvmStatic
    fun openAccessibilitySettings(context: Context) {
        open(context, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    @JvmStatic
    fun openBackgroundSettings(context: Context) {
        open(context, appDetails(context))
    }

    @JvmStatic
    fun openBatterySettings(context: Context) {
        // This screen asks directly for the exemption. Where a device cannot show it, open falls
        // back to the app details page.
        open(context, Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName)))
    }

    /** The vendor's auto-start manager where there is a known one, else the app details page. */
    @JvmStatic
    fun openAutoStartSettings(context: Context) {
        // Maps each known vendor family to its auto-start manager activity. An unknown brand, or
        // one whose activity is missing on the device, ends on the app details page.
        val component = when (ManufacturerHelper.brand()) {
            "xiaomi" -> ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            "huawei", "honor" -> ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
            "vivo" -> ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            "oppo" -> ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
            else -> null
        }
        open(context, if (component != null) Intent().setComponent(component) else appDetails(context))
    }

    private fun appDetails(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))

    /** Falls back to the app details page when the screen does not exist on this device. */
    private fun open(context: Context, intent: Intent) {
        // NEW_TASK is required when the context is not an activity, such as the application or a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure to start, such as ActivityNotFoundException for a screen the device
            // lacks, falls back to app details. If that fails too, the call does nothing.
            try {
                context.startActivity(appDetails(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (ignored: Exception) {
            }
        }
    }
}

object OverlayChecker {
    @JvmStatic
    fun canDrawOverlay(context: Context): Boolean = Settings.canDrawOverlays(context)
}

object ManufacturerHelper {
    /** Lower-case vendor name, with sub-brands folded into their vendor. */
    @JvmStatic
    fun brand(): String {
        // A null manufacturer becomes the empty string. Matching is by substring on the
        // lower-cased name, a sub-brand is checked before its vendor where needed, and an
        // unmatched name comes back as it is, lower-cased.
        val m = (android.os.Build.MANUFACTURER ?: "").lowercase()
        return when {
            m.contains("honor") -> "honor"
            m.contains("huawei") -> "huawei"
            m.contains("xiaomi") || m.contains("redmi") -> "xiaomi"
            m.contains("vivo") || m.contains("iqoo") -> "vivo"
            m.contains("oppo") || m.contains("realme") || m.contains("oneplus") -> "oppo"
            m.contains("meizu") -> "meizu"
            m.contains("samsung") -> "samsung"
            else -> m
        }
    }
}

/*
 * Tells whether the device maker matches one of three names: the first two by lowercase substring
 * in the default locale, the last by exact case-insensitive equality.
 */
package app.device.vendor

import android.os.Build
import java.util.Locale

object ManufacturerChecks {
    fun isMeizu(): Boolean = Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("meizu")

    fun isOnePlus(): Boolean = Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("oneplus")

    fun isXiaomi(): Boolean = Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)
}

/*
 * Builds a dynamic launcher shortcut with a fixed id from the given component, icon and labels,
 * and publishes it through ShortcutManagerCompat.
 */
package autorecord

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

/**
 * Publishes a launcher shortcut to the auto-record screen once the service runs, so it can be
 * reached without opening the app's settings.
 */
object ServiceRegistrar {

    /**
     * A fixed id, so publishing again updates the same shortcut instead of adding a second one.
     */
    const val SHORTCUT_ID = "auto_record"

    @JvmStatic
    fun register(context: Context, packageName: String, className: String, iconRes: Int, title: String, summary: String) {
        // An explicit component, so the shortcut opens exactly packageName/className.
        val intent = Intent(Intent.ACTION_VIEW).setComponent(ComponentName(packageName, className))
        val shortcut = ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
            .setShortLabel(title)
            .setLongLabel(summary)
            .setIcon(IconCompat.createWithResource(context, iconRes))
            .setIntent(intent)
            .build()
        // Any failure while publishing is dropped, so register never throws to its caller.
        try {
            ShortcutManagerCompat.addDynamicShortcuts(context, listOf(shortcut))
        } catch (ignored: Exception) {
        }
    }
}

/*
 * Stores the choice under one preference key and applies it to every task that
 * ActivityManager.appTasks lists. applyExcludeFromRecents applies a value without storing it.
 */
package recents

import android.app.ActivityManager
import android.content.Context
import lib.base.core.prefs.PrefUtils

/** Keeps the app's tasks out of the recent-apps list while the user wants it hidden. */
object RecentAppsHider {

    private const val KEY = "autorecord.hide.from.recents"

    @JvmStatic
    fun isExcludedFromRecentApps(): Boolean = PrefUtils.getBoolean(KEY, false)

    @JvmStatic
    fun hideFromRecentApps(context: Context, hide: Boolean) {
        // The preference is written before applying, so it keeps the choice even if applying it
        // throws or finds no ActivityManager.
        PrefUtils.put(KEY, hide)
        applyExcludeFromRecents(context, hide)
    }

    @JvmStatic
    fun applyExcludeFromRecents(context: Context, exclude: Boolean) {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        try {
            manager.appTasks.forEach { it.setExcludeFromRecents(exclude) }
        } catch (ignored: Exception) {
        }
    }
}

/*
 * Forwards the toggle's update call unchanged to NotificationBar, which does the building and
 * posting.
 */
package notify

import android.content.Context
import notification.NotificationBar

/** The notification toggle's name for [NotificationBar]. */
object NotificationHelper {
    @JvmStatic
    fun update(context: Context, running: Boolean, billCount: Int) = NotificationBar.update(context, running, billCount)
}

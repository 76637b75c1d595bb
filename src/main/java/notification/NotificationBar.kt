/*
 * Builds, shows and removes one ongoing notification for auto-recording. It always uses the same
 * channel and id, so each update replaces the notification already shown rather than adding
 * another. build() makes sure the channel exists first. The body opens the auto-record home
 * screen, and the action button sends a broadcast to AutoRecordToggleReceiver. update() and show()
 * post the notification, and cancel() removes it by the same id.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.base.context.AppContextHolder
import com.brarara.qianji.R
import com.brarara.qianji.auto.QianjiAutoHomeActivity
import com.brarara.qianji.auto.notification.AutoRecordToggleReceiver

/**
 * The ongoing auto-record notification: whether recording runs, today's bill count, and a button
 * that switches recording (handled by AutoRecordToggleReceiver).
 */
object NotificationBar {

    const val CHANNEL_ID = "auto_record_status"
    const val NOTIFICATION_ID = 0x5150

    @JvmStatic
    fun ensureChannel(context: Context) {
        // Channels exist only from Android O. Below that, nothing is created and the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // The channel is created only when missing, so repeated calls keep whatever importance
            // or settings the user has given it. IMPORTANCE_LOW shows it without sound.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "自动记账状态", NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
    }

    @JvmStatic
    fun build(context: Context, running: Boolean, billCount: Int): android.app.Notification {
        ensureChannel(context)
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT replaces the intent of an existing PendingIntent that matches it.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, QianjiAutoHomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags
        )
        // The request code differs from the one used for the open intent, so the two
        // PendingIntents stay distinct.
        val toggle = PendingIntent.getBroadcast(
            context, 1,
            Intent(context, AutoRecordToggleReceiver::class.java).setAction("com.brarara.qianji.auto.TOGGLE_AUTO_RECORD"), flags
        )
        // setOngoing keeps the user from swiping the notification away. setOnlyAlertOnce keeps
        // each count update from alerting again. The title and button label flip with running, and
        // the text shows the day's bill count.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_qj_auto)
            .setContentTitle(if (running) "自动记账运行中" else "自动记账已暂停")
            .setContentText("今日已记 $billCount 笔")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open)
            .addAction(0, if (running) "暂停" else "开启", toggle)
            .build()
    }

    @JvmStatic
    fun update(context: Context, running: Boolean, billCount: Int) {
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, build(context, running, billCount))
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted: nothing is shown.
        }
    }

    /**
     * show is the same as update, since posting with the same id replaces the old notification.
     */
    @JvmStatic
    fun show(context: Context, running: Boolean, billCount: Int) = update(context, running, billCount)

    @JvmStatic
    fun cancel() {
        // Uses the application context from AppContextHolder, so no caller context is needed to
        // remove the notification.
        NotificationManagerCompat.from(AppContextHolder.getContext()).cancel(NOTIFICATION_ID)
    }
}

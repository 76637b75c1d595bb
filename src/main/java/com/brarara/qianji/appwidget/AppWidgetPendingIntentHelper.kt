/*
 * Builds the PendingIntent that a widget tap fires. It is an activity intent to
 * AppWidgetClickReceiverAct that carries the page, the launcher platform and an optional bill
 * type.
 */
package com.brarara.qianji.appwidget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/** Click intents of the home-screen widgets; they all go through AppWidgetClickReceiverAct. */
object AppWidgetPendingIntentHelper {

    /**
     * Opens [page] (one of AppWidgetClickReceiverAct's GOTO_ ids). A [billType] of 0 or more is
     * handed to the add-bill screen; [widgetId] keeps the intents of different widgets apart.
     */
    @JvmStatic
    fun getCommonOpenPagePendingIntent(context: Context, billType: Int, widgetId: Int, platform: Int, page: String): PendingIntent {
        val intent = Intent(context, AppWidgetClickReceiverAct::class.java)
        intent.putExtra(AppWidgetClickReceiverAct.KEY_PAGE, page)
        intent.putExtra(AppWidgetClickReceiverAct.KEY_WIDGET_PLATFORM, platform)
        // A negative bill type, such as the -1 the chart widgets pass, leaves the extra out.
        if (billType >= 0) {
            intent.putExtra("extra_bill_type", billType)
        }
        // A PendingIntent started from a widget runs outside any activity task, so NEW_TASK is
        // set.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Intents that differ only in extras count as equal, and FLAG_UPDATE_CURRENT would then
        // overwrite a shared PendingIntent's extras. The request code mixes page, widget id and
        // bill type to keep them apart, and Int overflow simply wraps.
        val requestCode = (page.hashCode() * 31 + widgetId) * 31 + billType
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}

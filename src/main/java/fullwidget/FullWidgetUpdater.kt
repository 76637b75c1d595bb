/*
 * Builds the full widget's RemoteViews from scratch on every call. The background and colors come
 * from the widget's saved config, the amounts from WidgetHelper, and a tap on the root opens the
 * add-bill page. The result replaces the widget's views through AppWidgetManager.
 */
package fullwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.appwidget.AppWidgetClickReceiverAct
import com.brarara.qianji.appwidget.AppWidgetPendingIntentHelper
import com.brarara.qianji.appwidget.base.WidgetViews
import com.brarara.qianji.appwidget.budget2x2.WidgetConfigs2
import com.brarara.qianji.widget.WidgetHelper

/** Draws the full 2x1 widget: today's and this month's spending; a tap adds a bill. */
object FullWidgetUpdater {

    /**
     * platform defaults to 0 for callers that pass none and goes into the tap's pending intent.
     */
    @JvmStatic
    @JvmOverloads
    fun updateFullAppWidget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_full_2x1)
        val config = WidgetConfigs2.loadFull2x2Config(widgetId)
        // The config is loaded by widget id; the configure activity saves it under the same id.
        WidgetViews.applyBackground(views, config)
        val info = WidgetHelper.getFullWidgetInfo()
        views.setTextViewText(R.id.txt_today, ViewAnimUtils.getMoneyStr(info.todaySpend))
        views.setTextViewText(R.id.txt_month, ViewAnimUtils.getMoneyStr(info.monthSpend))
        // The amounts take the config's text color, and their labels take the description color.
        views.setTextColor(R.id.txt_today, config.textColor)
        views.setTextColor(R.id.txt_month, config.textColor)
        views.setTextColor(R.id.txt_today_tag, config.descColor)
        views.setTextColor(R.id.txt_month_tag, config.descColor)
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, 0, widgetId, platform, AppWidgetClickReceiverAct.GOTO_ADD)
        )
        // This replaces the whole view set, so everything above must be set on every call.
        manager.updateAppWidget(widgetId, views)
    }
}

/*
 * Fills the daily info 2x2 widget's RemoteViews and pushes them to the launcher. It applies the
 * look stored for this widget id and writes today's spending and the month's totals from
 * WidgetHelper. It then colours the title and detail with the look's description colour and the
 * amount with its text colour, and wires a tap to the add-bill page.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.appwidget.AppWidgetClickReceiverAct
import com.brarara.qianji.appwidget.AppWidgetPendingIntentHelper
import com.brarara.qianji.appwidget.base.WidgetViews
import com.brarara.qianji.widget.WidgetHelper

/** Draws the daily info 2x2 widget: today's spending, and this month's spending and income. */
object DailyInfoWidgetUpdater {

    /**
     * JvmOverloads lets Java callers leave out platform, which then defaults to 0.
     */
    @JvmStatic
    @JvmOverloads
    fun updateDailyInfoAppWidget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_daily_info_2x2)
        val config = WidgetConfigPrefs.loadDailyInfo2x2Config(widgetId)
        WidgetViews.applyBackground(views, config)
        val info = WidgetHelper.getFullWidgetInfo()
        views.setTextViewText(R.id.widget_value, ViewAnimUtils.getMoneyStr(info.todaySpend))
        views.setTextViewText(
            R.id.widget_detail,
            "本月支出 " + ViewAnimUtils.getMoneyStr(info.monthSpend) + "\n本月收入 " + ViewAnimUtils.getMoneyStr(info.monthIncome)
        )
        views.setTextColor(R.id.widget_title, config.descColor)
        views.setTextColor(R.id.widget_value, config.textColor)
        views.setTextColor(R.id.widget_detail, config.descColor)
        // Bill type 0 is 0 or more, so it is handed on to the add-bill screen.
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, 0, widgetId, platform, AppWidgetClickReceiverAct.GOTO_ADD)
        )
        // Nothing reaches the widget until this call; every change above only edits the
        // RemoteViews.
        manager.updateAppWidget(widgetId, views)
    }
}

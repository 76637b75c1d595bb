/*
 * Builds the last-days widget. It loads the look stored under the common kind and reads the daily
 * stats of the last DAYS days for the current book and user. It labels each day with its date and
 * draws a bar chart sized to the widget, then sets the title and a tap that opens the stat page.
 */
package com.brarara.qianji.appwidget.latestxdays4x2

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.appwidget.AppWidgetClickReceiverAct
import com.brarara.qianji.appwidget.AppWidgetPendingIntentHelper
import com.brarara.qianji.appwidget.base.WidgetViews
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.data.bill.BillRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Draws the last-days 4x2 widget: one bar per day of the last 7 days of the current book. */
object LatestXDaysWidgetUpdater {

    const val DAYS = 7

    @JvmStatic
    @JvmOverloads
    fun updateLatestXDaysAppWidget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_latest_x_days_4x2)
        val config = WidgetConfigPrefs.loadConfigPref(widgetId)
        WidgetViews.applyBackground(views, config)
        // Reversing makes the bars run from the oldest day on the left to the newest on the right.
        val stats = BillRepository().getLastDailyStat(DAYS, BookManager.getInstance().currentBookId, AccountManager.getInstance().loginUserID)
            .reversed()
        val format = SimpleDateFormat("M/d", Locale.getDefault())
        // dateTime is in seconds, hence the factor 1000 for Date. The M/d pattern prints month and
        // day without leading zeros.
        val labels = stats.map { format.format(Date(it.dateTime * 1000L)) }.toTypedArray()
        // 250 by 110 dp is the fallback when the launcher reports no size.
        val size = WidgetViews.sizePx(context, manager, widgetId, intArrayOf(250, 110))
        views.setTextViewText(R.id.widget_title, "最近" + DAYS + "天支出")
        views.setTextColor(R.id.widget_title, config.descColor)
        // Bars use the theme's spending colour and labels the text colour of this widget's look.
        // The chart gets three quarters of the height.
        views.setImageViewBitmap(
            R.id.widget_chart,
            WidgetViews.barChart(stats.map { it.spend }.toDoubleArray(), labels, size[0], size[1] * 3 / 4, ThemeColors.getSpendColor(), config.textColor)
        )
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, -1, widgetId, platform, AppWidgetClickReceiverAct.GOTO_STAT)
        )
        manager.updateAppWidget(widgetId, views)
    }
}

/*
 * Builds the heat-map widget. It loads this widget's stored look and reads this month's daily
 * spending for the current book and user. It then places day 1 in its weekday column and draws the
 * grid in the spending colour. Finally it sets the month title and a tap that opens the stat page.
 */
package com.brarara.qianji.appwidget.heatmap2x2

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
import java.util.Calendar

/** Draws the heat-map 2x2 widget: this month's days in a week grid, darker the more was spent. */
object HeatmapWidgetUpdater {

    /** The days of this month up to today, oldest first. */
    @JvmStatic
    fun monthSpends(): DoubleArray {
        // Asking for as many days as today's date covers the 1st through today. On the 20th that
        // is 20 days.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val stats = BillRepository().getLastDailyStat(today, BookManager.getInstance().currentBookId, AccountManager.getInstance().loginUserID)
        // Reversing puts the 1st of the month at index 0, which heatmap draws in the first cell
        // after firstColumn.
        return stats.reversed().map { it.spend }.toDoubleArray()
    }

    @JvmStatic
    @JvmOverloads
    fun updateHotmap2x2Widget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_heatmap_2x2)
        val config = WidgetConfigPrefs.loadHotMapConfig(widgetId)
        WidgetViews.applyBackground(views, config)
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (day + 5) % 7 maps Monday (2) to
        // column 0 and Sunday (1) to column 6.
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Monday is the first column.
        val firstColumn = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7
        // A 110 by 110 dp square is the fallback when the launcher reports no size.
        val size = WidgetViews.sizePx(context, manager, widgetId, intArrayOf(110, 110))
        views.setTextViewText(R.id.widget_title, (first.get(Calendar.MONTH) + 1).toString() + "月支出")
        views.setTextColor(R.id.widget_title, config.descColor)
        // The grid is given the full width and three quarters of the widget's height.
        views.setImageViewBitmap(R.id.widget_chart, WidgetViews.heatmap(monthSpends(), firstColumn, size[0], size[1] * 3 / 4, ThemeColors.getSpendColor()))
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, -1, widgetId, platform, AppWidgetClickReceiverAct.GOTO_STAT)
        )
        manager.updateAppWidget(widgetId, views)
    }
}

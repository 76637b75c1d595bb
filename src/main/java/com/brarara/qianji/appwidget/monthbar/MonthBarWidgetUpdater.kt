/*
 * Builds the month-bar widget. For each month from January through the current one, it loads that
 * month's bills for the logged-in user and totals their spending through DailyBillList. It draws
 * one bar per month, labelled with the month number. The look, title and stat-page tap are handled
 * as in the other chart widgets.
 */
package com.brarara.qianji.appwidget.monthbar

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
import com.brarara.qianji.bill.group.DailyBillList
import com.brarara.qianji.data.bill.BillRepository
import java.util.Calendar

/** Draws the month-bar 4x2 widget: one bar per month of this year up to this month, the month's spending. */
object MonthBarWidgetUpdater {

    @JvmStatic
    @JvmOverloads
    fun updateMonthBarAppWidget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_month_bar_4x2)
        val config = WidgetConfigPrefs.loadConfigPref(widgetId)
        WidgetViews.applyBackground(views, config)
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        // Calendar months start at 0, so adding 1 gives the count of months so far: 3 in March.
        val months = now.get(Calendar.MONTH) + 1
        val repository = BillRepository()
        val userId = AccountManager.getInstance().loginUserID
        // This makes one bill query per month, so the work grows through the year, up to 12
        // queries in December.
        val spends = DoubleArray(months) { i ->
            val list = DailyBillList(-1L)
            // Each month gets a fresh DailyBillList, so every total covers only that month's
            // bills.
            list.setBillList(repository.getBillListOfMonth(year, i + 1, userId))
            list.totalSpend
        }
        // Labels run from 1 to months, matching the bar order.
        val labels = Array(months) { (it + 1).toString() }
        val size = WidgetViews.sizePx(context, manager, widgetId, intArrayOf(250, 110))
        views.setTextViewText(R.id.widget_title, year.toString() + "年月度支出")
        views.setTextColor(R.id.widget_title, config.descColor)
        views.setImageViewBitmap(
            R.id.widget_chart,
            WidgetViews.barChart(spends, labels, size[0], size[1] * 3 / 4, ThemeColors.getSpendColor(), config.textColor)
        )
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, -1, widgetId, platform, AppWidgetClickReceiverAct.GOTO_STAT)
        )
        manager.updateAppWidget(widgetId, views)
    }
}

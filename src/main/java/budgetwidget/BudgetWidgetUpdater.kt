/*
 * Builds the budget 2x2 widget's RemoteViews from the config stored for the widget id and pushes
 * them to the AppWidgetManager. Budgets are read for the logged-in user, the current book and this
 * month, and only the overall budget is used; a missing, unreadable or non-positive budget shows
 * the unset state. A tap on the root opens the budget page with the platform in the intent.
 */
package budgetwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.appwidget.AppWidgetClickReceiverAct
import com.brarara.qianji.appwidget.AppWidgetPendingIntentHelper
import com.brarara.qianji.appwidget.base.WidgetViews
import com.brarara.qianji.appwidget.budget2x2.WidgetConfigs2
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.data.bill.BudgetCache
import com.brarara.qianji.data.model.Budget
import com.brarara.qianji.filter.filters.DateFilter

/** Draws the budget 2x2 widget: this month's overall budget of the current book, what is left and used. */
object BudgetWidgetUpdater {

    /**
     * JvmOverloads gives Java callers a three-argument form with platform 0.
     */
    @JvmStatic
    @JvmOverloads
    fun updateBudgetAppWidget(context: Context, manager: AppWidgetManager, widgetId: Int, platform: Int = 0) {
        val views = RemoteViews(context.packageName, R.layout.appwidget_budget_2x2)
        val config = WidgetConfigs2.loadBudget2x2Config(widgetId)
        WidgetViews.applyBackground(views, config)
        views.setTextViewText(R.id.widget_title, "本月预算")
        views.setTextColor(R.id.widget_title, config.descColor)
        // Any failure while reading budgets counts as no budget, so the widget still draws.
        val budget = try {
            BudgetCache().listByMonth(
                AccountManager.getInstance().loginUserID, BookManager.getInstance().currentBookId,
                DateFilter.newMonthFilter(), false, false
            )?.budgets?.firstOrNull { it.flag == Budget.FLAG_FULL }
        } catch (e: Exception) {
            null
        }
        // Money of zero or less counts as unset, which also keeps the division below from dividing
        // by zero.
        if (budget == null || budget.money <= 0) {
            views.setTextViewText(R.id.widget_value, "未设置预算")
            views.setViewVisibility(R.id.widget_progress, View.GONE)
            views.setTextViewText(R.id.widget_detail, "")
        } else {
            // Negative when overspent, for example 300 budgeted and 450 used shows -150.
            val left = budget.money - budget.used
            views.setTextViewText(R.id.widget_value, ViewAnimUtils.getMoneyStr(left))
            views.setTextViewText(
                R.id.widget_detail,
                ViewAnimUtils.getMoneyStr(budget.used) + " / " + ViewAnimUtils.getMoneyStr(budget.money)
            )
            views.setViewVisibility(R.id.widget_progress, View.VISIBLE)
            // Percent used, cut to 0..100: 450 used of 300 gives 150 and draws as 100, a negative
            // use draws as 0.
            views.setProgressBar(R.id.widget_progress, 100, (budget.used * 100 / budget.money).toInt().coerceIn(0, 100), false)
        }
        views.setTextColor(R.id.widget_value, config.textColor)
        views.setTextColor(R.id.widget_detail, config.descColor)
        views.setOnClickPendingIntent(
            R.id.widget_root,
            AppWidgetPendingIntentHelper.getCommonOpenPagePendingIntent(context, -1, widgetId, platform, AppWidgetClickReceiverAct.GOTO_BUDGET)
        )
        manager.updateAppWidget(widgetId, views)
    }
}

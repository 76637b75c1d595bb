/*
 * Plugs budget 2x2 storage and drawing into the shared widget configure flow.
 */
package budgetwidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.budget2x2.WidgetConfigs2
import budgetwidget.BudgetWidgetUpdater

/** Configure step of a new budget 2x2 widget. */
open class BudgetWidgetConfigureActivity : BaseWidgetConfigureActivity() {

    /**
     * Stores the chosen config under this widget id.
     */
    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        WidgetConfigs2.saveBudget2x2ConfigPref(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        // Draws the widget right away with the activity's getPlatform() value.
        BudgetWidgetUpdater.updateBudgetAppWidget(this, manager, widgetId, getPlatform())
    }
}

/*
 * Fills the two hooks of the base configure activity for the last-days widget. The chosen config
 * is saved under the widget id, and the widget is redrawn with the platform value the base
 * activity reports.
 */
package latestxdayswidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.appwidget.latestxdays4x2.LatestXDaysWidgetUpdater

/** Configure step of a new last-days 4x2 widget. */
open class LatestXDaysConfigureActivity : BaseWidgetConfigureActivity() {

    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        WidgetConfigPrefs.saveConfigPref(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        LatestXDaysWidgetUpdater.updateLatestXDaysAppWidget(this, manager, widgetId, getPlatform())
    }
}

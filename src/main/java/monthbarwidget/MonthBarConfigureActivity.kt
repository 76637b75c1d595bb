/*
 * Fills the two hooks of the base configure activity for the month-bar widget. The chosen config
 * is saved under the widget id, and the widget is redrawn with the platform value the base
 * activity reports.
 */
package monthbarwidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.appwidget.monthbar.MonthBarWidgetUpdater

/** Configure step of a new month-bar 4x2 widget. */
open class MonthBarConfigureActivity : BaseWidgetConfigureActivity() {

    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        WidgetConfigPrefs.saveConfigPref(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        MonthBarWidgetUpdater.updateMonthBarAppWidget(this, manager, widgetId, getPlatform())
    }
}

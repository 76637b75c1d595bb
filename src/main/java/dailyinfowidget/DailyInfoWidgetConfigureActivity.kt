/*
 * Gives the base widget configure screen the daily info 2x2 steps: store the chosen config under
 * the widget id, then draw that widget with this activity's platform value.
 */
package dailyinfowidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.appwidget.dailyinfo2x2.DailyInfoWidgetUpdater

/** Configure step of a new daily info 2x2 widget. */
open class DailyInfoWidgetConfigureActivity : BaseWidgetConfigureActivity() {

    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        WidgetConfigPrefs.saveDailyinfo2x2Config(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        DailyInfoWidgetUpdater.updateDailyInfoAppWidget(this, manager, widgetId, getPlatform())
    }
}

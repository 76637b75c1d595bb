/*
 * Fills the two hooks of the shared widget configure screen for the heat-map widget. The chosen
 * settings are stored in per-widget preferences keyed by the widget id. The widget is then redrawn
 * with the platform value the base screen reports.
 */
package heatmapwidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.appwidget.heatmap2x2.HeatmapWidgetUpdater

/** Configure step of a new heat-map 2x2 widget. */
open class HeatmapConfigureActivity : BaseWidgetConfigureActivity() {

    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        WidgetConfigPrefs.saveHotMapConfigPref(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        HeatmapWidgetUpdater.updateHotmap2x2Widget(this, manager, widgetId, getPlatform())
    }
}

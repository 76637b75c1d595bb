/*
 * Finishes setting up a new full widget. saveConfig stores its settings with WidgetConfigs2 under
 * the widget id, and updateWidget draws it through FullWidgetUpdater with this activity's
 * platform.
 */
package fullwidget

import android.appwidget.AppWidgetManager
import com.brarara.qianji.appwidget.base.BaseWidgetConfigureActivity
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.appwidget.budget2x2.WidgetConfigs2
import fullwidget.FullWidgetUpdater

/** Configure step of a new full 2x1 widget. */
open class FullWidgetConfigureActivity : BaseWidgetConfigureActivity() {

    override fun saveConfig(widgetId: Int, config: WidgetConfigs) {
        // The same store that FullWidgetUpdater reads with loadFull2x2Config, so the first draw
        // uses these settings.
        WidgetConfigs2.saveFull2x2Config(widgetId, config)
    }

    override fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        FullWidgetUpdater.updateFullAppWidget(this, manager, widgetId, getPlatform())
    }
}

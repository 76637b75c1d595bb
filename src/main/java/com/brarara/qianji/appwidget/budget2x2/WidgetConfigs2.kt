/*
 * Saves and loads the per-widget looks of the budget 2x2 and full widgets through
 * WidgetConfigPrefs. Each family uses its own kind name, so its keys never clash with other
 * widgets that share the same id.
 */
package com.brarara.qianji.appwidget.budget2x2

import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs
import com.brarara.qianji.widget.WidgetConfigs

/** Looks of the budget 2x2 and full 2x1 widgets, kept by [WidgetConfigPrefs]. */
object WidgetConfigs2 {
    @JvmStatic
    fun saveBudget2x2ConfigPref(widgetId: Int, config: WidgetConfigs?) = WidgetConfigPrefs.save("budget2x2", widgetId, config)

    @JvmStatic
    fun loadBudget2x2Config(widgetId: Int): WidgetConfigs = WidgetConfigPrefs.load("budget2x2", widgetId)

    @JvmStatic
    fun saveFull2x2Config(widgetId: Int, config: WidgetConfigs?) = WidgetConfigPrefs.save("full2x2", widgetId, config)

    @JvmStatic
    fun loadFull2x2Config(widgetId: Int): WidgetConfigs = WidgetConfigPrefs.load("full2x2", widgetId)
}

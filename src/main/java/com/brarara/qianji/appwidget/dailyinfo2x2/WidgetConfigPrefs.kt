/*
 * Stores each widget's look as Gson JSON in the app preferences, keyed by widget kind and id. The
 * per-kind helpers fix the kind name, so each widget family reads and writes only its own keys.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2

import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.widget.WidgetHelper
import com.google.gson.Gson
import lib.base.core.prefs.PrefUtils

/**
 * Per-widget looks, stored as JSON under a key of the widget kind and its id. Saving null
 * deletes; loading an unknown id gives the app's widget look.
 */
object WidgetConfigPrefs {

    private val gson = Gson()

    @JvmStatic
    fun save(kind: String, widgetId: Int, config: WidgetConfigs?) {
        // For example, kind common and id 12 give the key widget_config_common_12.
        val key = "widget_config_${kind}_$widgetId"
        if (config == null) PrefUtils.remove(key) else PrefUtils.put(key, gson.toJson(config))
    }

    @JvmStatic
    fun load(kind: String, widgetId: Int): WidgetConfigs {
        val json = PrefUtils.getString("widget_config_${kind}_$widgetId", null)
        // JSON that fails to parse counts as missing, so a broken entry falls back to the app-wide
        // look instead of throwing.
        return json?.let { runCatching { gson.fromJson(it, WidgetConfigs::class.java) }.getOrNull() }
            ?: WidgetHelper.getFullConfigs()
    }

    @JvmStatic
    fun saveDailyinfo2x2Config(widgetId: Int, config: WidgetConfigs?) = save("dailyinfo2x2", widgetId, config)

    @JvmStatic
    fun loadDailyInfo2x2Config(widgetId: Int): WidgetConfigs = load("dailyinfo2x2", widgetId)

    @JvmStatic
    fun saveHotMapConfigPref(widgetId: Int, config: WidgetConfigs?) = save("hotmap2x2", widgetId, config)

    @JvmStatic
    fun loadHotMapConfig(widgetId: Int): WidgetConfigs = load("hotmap2x2", widgetId)

    /** The widgets without a kind of their own (last days, month bars). */
    @JvmStatic
    fun saveConfigPref(widgetId: Int, config: WidgetConfigs?) = save("common", widgetId, config)

    @JvmStatic
    fun loadConfigPref(widgetId: Int): WidgetConfigs = load("common", widgetId)

    /**
     * Only the entry of the common kind is removed here; entries of the other kinds stay.
     */
    @JvmStatic
    fun deleteWidgetConfig(widgetId: Int) = save("common", widgetId, null)
}

/*
 * Handles the launcher's configure step for a newly placed widget without showing any UI. It reads
 * the widget id, stores the app-wide widget look through saveConfig, draws the widget through
 * updateWidget and returns RESULT_OK with the id. Subclasses supply the storage and the drawing.
 * Saving happens before drawing, so the draw step can load the look just stored.
 */
package com.brarara.qianji.appwidget.base

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import com.brarara.qianji.widget.WidgetConfigs
import com.brarara.qianji.widget.WidgetHelper

/**
 * Configure step of a widget being placed: the widget starts with the look set for the app's
 * widgets (the 4x1 widget settings), is drawn once and confirmed to the launcher.
 */
abstract class BaseWidgetConfigureActivity : Activity() {

    /** 0 plain launcher, 1 MIUI, 2 Honor; passed on in the widget's click intents. */
    open fun getPlatform(): Int = 0

    /** Width to height of the widget's preview. */
    open fun getPreviewSizeRatio(): Double = 1.0

    /** Stores the config of a new widget. */
    protected abstract fun saveConfig(widgetId: Int, config: WidgetConfigs)

    /** Draws the widget. */
    protected abstract fun updateWidget(manager: AppWidgetManager, widgetId: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent and a missing extra both fall back to INVALID_APPWIDGET_ID.
        val widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Cancelling tells the launcher the widget was not configured.
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        saveConfig(widgetId, WidgetHelper.getFullConfigs())
        updateWidget(AppWidgetManager.getInstance(this), widgetId)
        // The launcher expects the widget id in the result intent to accept the configure step.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        finish()
    }
}

/*
 * Drives the full widget through the Full2x2 config entries in WidgetConfigs2 and through
 * FullWidgetUpdater. Removing a widget writes a null config for its id. An id change copies the
 * old id's config to the new id and redraws it only when shouldUpdate is true. onUpdate redraws
 * each id it gets.
 */
package com.brarara.qianji.appwidget.full2x2;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;
import com.brarara.qianji.appwidget.budget2x2.WidgetConfigs2;

import fullwidget.FullWidgetUpdater;

public abstract class AppWidgetFull2x1Base extends BaseAppWidgetProvider {

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Skips super.onDeleted, so no deletion log line comes from the base class.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigs2.saveFull2x2Config(appWidgetId, null);
        }
    }

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        // The config is read under the old id before being stored under the new one; the old entry
        // stays.
        WidgetConfigs2.saveFull2x2Config(newWidgetId, WidgetConfigs2.loadFull2x2Config(oldWidgetId));
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            FullWidgetUpdater.updateFullAppWidget(context, appWidgetManager, newWidgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                FullWidgetUpdater.updateFullAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

}

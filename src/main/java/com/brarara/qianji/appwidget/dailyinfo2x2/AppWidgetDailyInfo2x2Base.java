/*
 * Binds the daily-info widget to its per-id config in WidgetConfigPrefs and to
 * DailyInfoWidgetUpdater for drawing. Removed ids get a null config. An id change copies the old
 * id's config onto the new id and redraws only when shouldUpdate is set. onUpdate redraws each
 * given id.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;

public abstract class AppWidgetDailyInfo2x2Base extends BaseAppWidgetProvider {
    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        // super.onDeleted is not called, so the base class logs nothing for this widget's
        // deletions.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigPrefs.saveDailyinfo2x2Config(appWidgetId, null);
        }
    }

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        WidgetConfigPrefs.saveDailyinfo2x2Config(newWidgetId, WidgetConfigPrefs.loadDailyInfo2x2Config(oldWidgetId));
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            DailyInfoWidgetUpdater.updateDailyInfoAppWidget(context, appWidgetManager, newWidgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Null check covers the id array from the base class's custom update action.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                DailyInfoWidgetUpdater.updateDailyInfoAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}

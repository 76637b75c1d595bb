/*
 * Connects the latest-days widget to the generic config entries in WidgetConfigPrefs and to
 * LatestXDaysWidgetUpdater. Deletion calls deleteWidgetConfig for each removed id instead of
 * saving null. An id change copies the old id's config to the new id and redraws only when
 * shouldUpdate is true. onUpdate redraws every id it gets.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs;

public abstract class AppWidgetLatestXDays4x2Base extends BaseAppWidgetProvider {
    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        // No super.onDeleted call, so the base class logs nothing for these deletions.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigPrefs.deleteWidgetConfig(appWidgetId);
        }
    }

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        WidgetConfigPrefs.saveConfigPref(newWidgetId, WidgetConfigPrefs.loadConfigPref(oldWidgetId));
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            LatestXDaysWidgetUpdater.updateLatestXDaysAppWidget(context, appWidgetManager, newWidgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Null check needed because the custom update action may deliver no id array.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                LatestXDaysWidgetUpdater.updateLatestXDaysAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}

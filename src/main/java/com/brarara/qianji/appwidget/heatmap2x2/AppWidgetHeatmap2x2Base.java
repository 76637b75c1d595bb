/*
 * Links the heatmap widget to its HotMap config entries in WidgetConfigPrefs and to
 * HeatmapWidgetUpdater. Both onDeleted and onUpdate call super first, so the base class logs these
 * events before the per-id work. Deletion writes a null config for each id. An id change copies
 * the old id's config and redraws only when shouldUpdate is set.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;
import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs;

public abstract class AppWidgetHeatmap2x2Base extends BaseAppWidgetProvider {

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigPrefs.saveHotMapConfigPref(appWidgetId, null);
        }
    }

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        // Copies rather than moves: the old id's stored config is left in place.
        WidgetConfigPrefs.saveHotMapConfigPref(newWidgetId, WidgetConfigPrefs.loadHotMapConfig(oldWidgetId));
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            HeatmapWidgetUpdater.updateHotmap2x2Widget(context, appWidgetManager, newWidgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs the base logging before redrawing; the null check below covers ids from the custom
        // update action.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                HeatmapWidgetUpdater.updateHotmap2x2Widget(context, appWidgetManager, appWidgetId);
            }
        }
    }

}

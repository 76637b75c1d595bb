/*
 * Redraws every heat-map widget instance the launcher asks to update, passing this provider's
 * platform number to the shared updater.
 */
package heatmapwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.heatmap2x2.AppWidgetHeatmap2x2Base;

import com.brarara.qianji.appwidget.heatmap2x2.HeatmapWidgetUpdater;

/**
 * The heat-map 2x2 widget for launchers that report a platform: 1 here (MIUI), subclasses override it
 * (Honor 2); the platform goes into the widget's click intents.
 */
public class HeatmapWidgetProvider extends AppWidgetHeatmap2x2Base {

    /**
     * Subclasses override this to change the platform value their widgets carry.
     */
    public int getPlatform(Context context) {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array redraws nothing.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // getPlatform is called for each widget, so a subclass override applies to every
                // id in the batch.
                HeatmapWidgetUpdater.updateHotmap2x2Widget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }
}

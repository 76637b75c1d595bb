/*
 * A heatmap widget provider that overrides getPlatform so it returns 2 for any context.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

import android.content.Context;

import heatmapwidget.HeatmapWidgetProvider;

public final class AppWidgetHeatmap2x2Honor extends HeatmapWidgetProvider {
    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}

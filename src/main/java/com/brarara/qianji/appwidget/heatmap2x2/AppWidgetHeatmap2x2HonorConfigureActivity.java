/*
 * A heatmap configure activity whose only change is that getPlatform always returns 2.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

import heatmapwidget.HeatmapConfigureActivity;

public final class AppWidgetHeatmap2x2HonorConfigureActivity extends HeatmapConfigureActivity {
    @Override
    public int getPlatform() {
        return 2;
    }
}

/*
 * A configure activity that keeps all behavior of the heatmap configure base class.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

import heatmapwidget.HeatmapConfigureActivity;

public final class AppWidgetHeatmap2x2ConfigureActivity extends HeatmapConfigureActivity {
}

/*
 * A heatmap widget provider that adds nothing and keeps every inherited behavior.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

import heatmapwidget.HeatmapWidgetProvider;

public final class AppWidgetHeatmap2x2MIUI extends HeatmapWidgetProvider {
}

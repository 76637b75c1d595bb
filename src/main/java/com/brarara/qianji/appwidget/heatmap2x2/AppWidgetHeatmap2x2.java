/*
 * Concrete heatmap widget provider; AppWidgetHeatmap2x2Base supplies all behavior.
 */
package com.brarara.qianji.appwidget.heatmap2x2;

public final class AppWidgetHeatmap2x2 extends AppWidgetHeatmap2x2Base {
}

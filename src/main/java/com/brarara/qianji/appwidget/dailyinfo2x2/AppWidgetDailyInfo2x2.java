/*
 * Concrete daily-info widget provider; AppWidgetDailyInfo2x2Base supplies all behavior.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

public final class AppWidgetDailyInfo2x2 extends AppWidgetDailyInfo2x2Base {
}

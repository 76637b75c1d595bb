/*
 * Concrete latest-days widget provider; AppWidgetLatestXDays4x2Base supplies all behavior.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

public final class AppWidgetLatestXDays4x2 extends AppWidgetLatestXDays4x2Base {
}

/*
 * A latest-days widget provider that adds nothing and keeps every inherited behavior.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

import latestxdayswidget.LatestXDaysWidgetProvider;

public final class AppWidgetLatestXDays4x2MIUI extends LatestXDaysWidgetProvider {
}

/*
 * Daily-info widget provider whose behaviour is inherited unchanged from DailyInfoWidgetProvider.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

import dailyinfowidget.DailyInfoWidgetProvider;

public final class AppWidgetDailyInfo2x2MIUI extends DailyInfoWidgetProvider {

}

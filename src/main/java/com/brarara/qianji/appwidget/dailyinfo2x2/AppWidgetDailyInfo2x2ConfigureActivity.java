/*
 * Daily-info widget configuration screen using DailyInfoWidgetConfigureActivity behaviour
 * unchanged.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

import dailyinfowidget.DailyInfoWidgetConfigureActivity;

public final class AppWidgetDailyInfo2x2ConfigureActivity extends DailyInfoWidgetConfigureActivity {

}

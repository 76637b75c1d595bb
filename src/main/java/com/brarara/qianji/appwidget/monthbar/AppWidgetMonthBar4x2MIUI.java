/*
 * A month-bar widget provider that adds nothing and keeps every inherited behavior.
 */
package com.brarara.qianji.appwidget.monthbar;

import monthbarwidget.MonthBarWidgetProvider;

public final class AppWidgetMonthBar4x2MIUI extends MonthBarWidgetProvider {
}

/*
 * A month-bar configure activity that keeps all behavior of its base class.
 */
package com.brarara.qianji.appwidget.monthbar;

import monthbarwidget.MonthBarConfigureActivity;

public final class AppWidgetMonthBar4x2ConfigureActivity extends MonthBarConfigureActivity {
}

/*
 * Concrete 4x2 month-bar widget provider; it inherits all of its behaviour from
 * AppWidgetMonthBar4x2Base.
 */
package com.brarara.qianji.appwidget.monthbar;

public final class AppWidgetMonthBar4x2 extends AppWidgetMonthBar4x2Base {
}

/*
 * A month-bar widget provider that overrides getPlatform so it returns 2 for any context.
 */
package com.brarara.qianji.appwidget.monthbar;

import android.content.Context;

import monthbarwidget.MonthBarWidgetProvider;

public final class AppWidgetMonthBar4x2Honor extends MonthBarWidgetProvider {
    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}

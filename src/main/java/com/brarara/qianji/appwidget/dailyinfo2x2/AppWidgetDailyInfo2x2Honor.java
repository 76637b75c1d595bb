/*
 * Daily-info widget provider that keeps inherited behaviour but always reports platform code 2
 * from getPlatform.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

import android.content.Context;

import dailyinfowidget.DailyInfoWidgetProvider;

public final class AppWidgetDailyInfo2x2Honor extends DailyInfoWidgetProvider {

    public AppWidgetDailyInfo2x2Honor() {
    }

    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}

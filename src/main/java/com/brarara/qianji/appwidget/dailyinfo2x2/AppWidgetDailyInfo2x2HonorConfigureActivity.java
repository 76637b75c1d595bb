/*
 * Daily-info widget configuration screen that keeps inherited behaviour but always reports
 * platform code 2.
 */
package com.brarara.qianji.appwidget.dailyinfo2x2;

import dailyinfowidget.DailyInfoWidgetConfigureActivity;

public final class AppWidgetDailyInfo2x2HonorConfigureActivity extends DailyInfoWidgetConfigureActivity {

    public AppWidgetDailyInfo2x2HonorConfigureActivity() {
    }

    @Override
    public int getPlatform() {
        return 2;
    }
}

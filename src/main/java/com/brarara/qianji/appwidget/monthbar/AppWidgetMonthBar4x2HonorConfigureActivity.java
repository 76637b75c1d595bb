/*
 * A month-bar configure activity that overrides two hooks: getPlatform returns 2 and
 * getPreviewSizeRatio returns a fixed constant. Everything else comes from the base activity.
 */
package com.brarara.qianji.appwidget.monthbar;

import monthbarwidget.MonthBarConfigureActivity;

public final class AppWidgetMonthBar4x2HonorConfigureActivity extends MonthBarConfigureActivity {
    @Override
    public int getPlatform() {
        return 2;
    }

    @Override
    public double getPreviewSizeRatio() {
        return 2.1052631578947367d;
    }
}

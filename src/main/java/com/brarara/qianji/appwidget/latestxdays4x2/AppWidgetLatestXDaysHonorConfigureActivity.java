/*
 * A latest-days configure activity that overrides two hooks: getPlatform returns 2 and
 * getPreviewSizeRatio returns a fixed constant. Everything else comes from the base activity.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

import latestxdayswidget.LatestXDaysConfigureActivity;

public final class AppWidgetLatestXDaysHonorConfigureActivity extends LatestXDaysConfigureActivity {
    @Override
    public int getPlatform() {
        return 2;
    }

    @Override
    public double getPreviewSizeRatio() {
        return 2.1052631578947367d;
    }
}

/*
 * Full widget configuration screen that keeps inherited behaviour but always reports platform code
 * 2.
 */
package com.brarara.qianji.appwidget.full2x2;

import fullwidget.FullWidgetConfigureActivity;

public final class AppWidgetFull2x2HonorConfigureActivity extends FullWidgetConfigureActivity {

    public AppWidgetFull2x2HonorConfigureActivity() {
    }

    @Override
    public int getPlatform() {
        return 2;
    }
}

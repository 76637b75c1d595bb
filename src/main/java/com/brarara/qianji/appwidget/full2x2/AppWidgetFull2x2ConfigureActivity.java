/*
 * Full widget configuration screen using FullWidgetConfigureActivity behaviour with no overrides.
 */
package com.brarara.qianji.appwidget.full2x2;

import fullwidget.FullWidgetConfigureActivity;

public final class AppWidgetFull2x2ConfigureActivity extends FullWidgetConfigureActivity {

    public AppWidgetFull2x2ConfigureActivity() {
    }
}

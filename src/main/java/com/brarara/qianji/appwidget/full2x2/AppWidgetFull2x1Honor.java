/*
 * Full widget provider that keeps inherited behaviour but reports platform code 2.
 */
package com.brarara.qianji.appwidget.full2x2;

import android.content.Context;

import fullwidget.FullWidgetProvider;

public final class AppWidgetFull2x1Honor extends FullWidgetProvider {

    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}

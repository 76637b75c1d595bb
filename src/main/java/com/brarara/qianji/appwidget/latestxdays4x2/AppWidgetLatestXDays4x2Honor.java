/*
 * A widget provider for the latest-days widget that overrides getPlatform to return 2 for any
 * context and inherits everything else.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

import android.content.Context;

import latestxdayswidget.LatestXDaysWidgetProvider;

public final class AppWidgetLatestXDays4x2Honor extends LatestXDaysWidgetProvider {
    @Override
    public int getPlatform(Context context) {
        return 2;
    }
}

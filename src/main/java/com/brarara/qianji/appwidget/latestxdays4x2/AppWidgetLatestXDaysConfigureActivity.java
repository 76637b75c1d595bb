/*
 * A latest-days configure activity that keeps all behavior of its base class.
 */
package com.brarara.qianji.appwidget.latestxdays4x2;

import latestxdayswidget.LatestXDaysConfigureActivity;

public final class AppWidgetLatestXDaysConfigureActivity extends LatestXDaysConfigureActivity {
}

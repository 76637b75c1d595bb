/*
 * Widget provider behaviour for the month-bar widget, where each widget's settings are kept in
 * WidgetConfigPrefs keyed by widget id and drawing is handed to MonthBarWidgetUpdater. Deleting
 * widgets drops their stored config, an id change copies config to the new id and can redraw it,
 * and an update pass redraws each id it is given.
 */
package com.brarara.qianji.appwidget.monthbar;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs;

public abstract class AppWidgetMonthBar4x2Base extends BaseAppWidgetProvider {
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
    // Each deleted id has its config removed on its own, so an empty array does nothing.
    for (int appWidgetId : appWidgetIds) {
      WidgetConfigPrefs.deleteWidgetConfig(appWidgetId);
    }
  }

  @Override
  public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Copies the config stored under the old id onto the new id, so a restored widget keeps
    // its settings. The old entry is not removed here.
    WidgetConfigPrefs.saveConfigPref(
        newWidgetId, WidgetConfigPrefs.loadConfigPref(oldWidgetId));
    // Redraws only when the caller asks, and always under the new id.
    if (shouldUpdate) {
      AppWidgetManager instance = AppWidgetManager.getInstance(context);
      Intrinsics.checkNotNullExpressionValue(instance, "getInstance(context)");
      MonthBarWidgetUpdater.updateMonthBarAppWidget(context, instance, newWidgetId);
    }
  }

  @Override
  public void onUpdate(
      Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
    // A null id array is treated as nothing to update rather than failing.
    if (appWidgetIds != null) {
      for (int appWidgetId : appWidgetIds) {
        MonthBarWidgetUpdater.updateMonthBarAppWidget(
            context, appWidgetManager, appWidgetId);
      }
    }
  }
}

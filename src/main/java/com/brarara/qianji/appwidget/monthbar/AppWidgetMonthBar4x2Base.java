package com.brarara.qianji.appwidget.monthbar;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

import com.brarara.qianji.appwidget.dailyinfo2x2.WidgetConfigPrefs;

/**
 * Month-bar widget lifecycle: per-widget config is keyed by app widget id and must follow the id
 * through deletion and restore.
 */
public abstract class AppWidgetMonthBar4x2Base extends BaseAppWidgetProvider {
  @Override
  public void onDeleted(Context context, int[] iArr) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(iArr, "appWidgetIds");
    // Each deleted id drops its stored config; an empty array deletes nothing.
    for (int i : iArr) {
      WidgetConfigPrefs.deleteWidgetConfig(i);
    }
  }

  @Override
  public void onIdConfigChanged(Context context, int i, int i2, boolean z) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Copies the config stored under the old id i onto the new id i2, so a restored widget keeps
    // its settings. The old entry is not removed here.
    WidgetConfigPrefs.saveConfigPref(
        i2, WidgetConfigPrefs.loadConfigPref(i));
    // Redraw only when the caller asks for it; otherwise the new id waits for the next onUpdate.
    if (z) {
      AppWidgetManager instance = AppWidgetManager.getInstance(context);
      Intrinsics.checkNotNullExpressionValue(instance, "getInstance(context)");
      MonthBarWidgetUpdater.updateMonthBarAppWidget(context, instance, i2);
    }
  }

  @Override
  public void onUpdate(
      Context context, AppWidgetManager appWidgetManager, int[] iArr) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
    // A null id array is tolerated and simply updates nothing.
    if (iArr != null) {
      for (int i : iArr) {
        MonthBarWidgetUpdater.updateMonthBarAppWidget(
            context, appWidgetManager, i);
      }
    }
  }
}

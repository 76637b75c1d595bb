/*
 * Ties the budget widget to its per-id config in WidgetConfigs2 and to BudgetWidgetUpdater for
 * drawing. Deletion passes null as the config of each removed id. An id change copies the old id's
 * config to the new id and redraws only when shouldUpdate is set. onUpdate redraws every id it
 * gets.
 */
package com.brarara.qianji.appwidget.budget2x2;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;

import budgetwidget.BudgetWidgetUpdater;

public abstract class AppWidgetBudget2x2Base extends BaseAppWidgetProvider {

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigs2.saveBudget2x2ConfigPref(appWidgetId, null);
        }
    }

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        // The config is read under the old id and stored under the new one; the old id's entry is
        // not cleared here.
        WidgetConfigs2.saveBudget2x2ConfigPref(newWidgetId, WidgetConfigs2.loadBudget2x2Config(oldWidgetId));
        if (shouldUpdate) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            BudgetWidgetUpdater.updateBudgetAppWidget(context, appWidgetManager, newWidgetId);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The array can be null when it comes from the custom update action in the base class.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                BudgetWidgetUpdater.updateBudgetAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

}

/*
 * Redraws every budget 2x2 widget the system asks for, tagging its click intent with the platform
 * from getPlatform.
 */
package budgetwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.budget2x2.AppWidgetBudget2x2Base;

import budgetwidget.BudgetWidgetUpdater;

/**
 * The budget 2x2 widget for launchers that report a platform: 1 here (MIUI), subclasses override it
 * (Honor 2); the platform goes into the widget's click intents.
 */
public class BudgetWidgetProvider extends AppWidgetBudget2x2Base {

    public int getPlatform(Context context) {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array means there is nothing to update.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                BudgetWidgetUpdater.updateBudgetAppWidget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }
}

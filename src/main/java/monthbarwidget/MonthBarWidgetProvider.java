/*
 * Redraws each requested month-bar widget through MonthBarWidgetUpdater, passing along the
 * platform value that getPlatform returns for this class.
 */
package monthbarwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.monthbar.AppWidgetMonthBar4x2Base;

import com.brarara.qianji.appwidget.monthbar.MonthBarWidgetUpdater;

/**
 * The month-bar 4x2 widget for launchers that report a platform: 1 here (MIUI), subclasses override it
 * (Honor 2); the platform goes into the widget's click intents.
 */
public class MonthBarWidgetProvider extends AppWidgetMonthBar4x2Base {

    public int getPlatform(Context context) {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array is skipped, and an empty one redraws nothing.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                // getPlatform is called for each widget, so a subclass's overriding value reaches
                // every redraw.
                MonthBarWidgetUpdater.updateMonthBarAppWidget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }
}

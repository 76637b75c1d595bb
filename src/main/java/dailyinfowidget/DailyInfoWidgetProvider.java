/*
 * Redraws every daily info 2x2 widget that the system asks to update, passing a platform number to
 * the shared updater.
 */
package dailyinfowidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.dailyinfo2x2.AppWidgetDailyInfo2x2Base;

import com.brarara.qianji.appwidget.dailyinfo2x2.DailyInfoWidgetUpdater;

/**
 * The daily info 2x2 widget for launchers that report a platform: 1 here (MIUI), subclasses override it
 * (Honor 2); the platform goes into the widget's click intents.
 */
public class DailyInfoWidgetProvider extends AppWidgetDailyInfo2x2Base {

    /**
     * A plain method, not an override. Subclasses replace it to report their own number.
     */
    public int getPlatform(Context context) {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array updates nothing.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                DailyInfoWidgetUpdater.updateDailyInfoAppWidget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }
}

/*
 * Redraws each full widget id the launcher asks to update through FullWidgetUpdater, passing
 * platform 1 from getPlatform; a subclass changes the platform by overriding that method.
 */
package fullwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.brarara.qianji.appwidget.full2x2.AppWidgetFull2x1Base;

import fullwidget.FullWidgetUpdater;

/**
 * The full 2x1 widget for launchers that report a platform: 1 here (MIUI), subclasses override it
 * (Honor 2); the platform goes into the widget's click intents.
 */
public class FullWidgetProvider extends AppWidgetFull2x1Base {

    public int getPlatform(Context context) {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array updates nothing.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                FullWidgetUpdater.updateFullAppWidget(context, appWidgetManager, appWidgetId, getPlatform(context));
            }
        }
    }
}

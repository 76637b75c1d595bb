/*
 * Base for the app's home-screen widget providers. It logs each lifecycle broadcast under the
 * concrete class's simple name and funnels widget id changes into onIdConfigChanged. Id changes
 * arrive two ways: from onRestored, with no options bundle and no redraw, and from
 * onAppWidgetOptionsChanged when the options carry the id-changed flag plus old and new id arrays,
 * which also redraws. Both paths go through notifyIdChanges, which pairs the ids by index.
 * onReceive also maps a custom update action onto onUpdate.
 */
package com.brarara.qianji.appwidget.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

import app.log.Logger;

public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    private final String getWidgetClassName() {
        return getClass().getSimpleName();
    }

    // Moves each widget's config from its old id to its new id; when options are given, marks the change as done on the new widget first.
    private final void notifyIdChanges(Context context, int[] oldIds, int[] newIds, Bundle bundle, boolean shouldUpdate) {
        if (context == null || oldIds == null || newIds == null) {
            return;
        }
        int length = oldIds.length;
        if (length <= 0) {
            return;
        }
        // Pairs ids by index, so oldIds[i] moves to newIds[i]; newIds needs at least as many
        // entries as oldIds.
        int next = 0;
        do {
            int i = next;
            next++;
            if (bundle != null) {
                // Set before writing the options back, because updateAppWidgetOptions triggers
                // onAppWidgetOptionsChanged again for the new id, and the check there skips
                // bundles already marked complete.
                bundle.putBoolean("miuiIdChangedComplete", true);
                AppWidgetManager.getInstance(context).updateAppWidgetOptions(newIds[i], bundle);
            }
            onIdConfigChanged(context, oldIds[i], newIds[i], shouldUpdate);
        } while (next < length);
    }

    public abstract void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate);

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int newId, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, newId, bundle);
        Logger.INSTANCE.log(getWidgetClassName() + "=============== onAppWidgetOptionsChanged newId=" + newId + " " + bundle);
        // Example: options for id 12 with the changed flag, old ids [5] and new ids [12] copy 5's
        // config to 12 and redraw it; the echoed options for 12 then carry the complete flag and
        // stop here.
        if (bundle != null && bundle.getBoolean("miuiIdChanged") && !bundle.getBoolean("miuiIdChangedComplete")) {
            notifyIdChanges(context, bundle.getIntArray("miuiOldIds"), bundle.getIntArray("miuiNewIds"), bundle, true);
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.INSTANCE.log(getWidgetClassName() + "=============== onDeleted");
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onDisabled(Context context) {
        Logger.INSTANCE.log(getWidgetClassName() + "=============== onDisabled");
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onEnabled(Context context) {
        Logger.INSTANCE.log(getWidgetClassName() + "=============== onEnabled");
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger.INSTANCE.log(getWidgetClassName() + "=============== WidgetProvider onReceive " + (intent == null ? null : intent.getAction()));
        // The custom update action is handled as a plain update with the intent's id array, which
        // may be null, and returns before the standard dispatch in super.
        if ("miui.appwidget.action.APPWIDGET_UPDATE".equals(intent == null ? null : intent.getAction())) {
            int[] intArrayExtra = intent.getIntArrayExtra("appWidgetIds");
            Objects.requireNonNull(context);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, intArrayExtra);
            return;
        }
        super.onReceive(context, intent);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        // Restore only moves configs: with no bundle nothing is written to the new ids' options,
        // and shouldUpdate false leaves drawing to later updates.
        notifyIdChanges(context, oldWidgetIds, newWidgetIds, null, false);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.INSTANCE.log(getWidgetClassName() + "=============== onUpdate");
    }
}

/*
 * Keeps a short trail of Activity creation and destruction events and logs the whole trail after
 * each event. init registers LifecycleCallbacks on the Application. Its created and destroyed
 * hooks pass the Activity's simple class name to onCreate or onDestroy, which add "-Enter" or
 * "-Exit" and both go through _record. _record appends to the shared static records list, drops
 * the oldest entry once the list passes maxRecords, and prints the list as joined by getLog. The
 * enabled flag gates both registration and recording.
 */
package app.log2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.base.context.AppContextHolder;
import app.device.vendor.FunctionUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityLogger {
    public static final ActivityLogger INSTANCE = new ActivityLogger();
    /**
     * Computed once when the class is initialized, so the application context must already be
     * available the first time this class is touched, and later changes to the logging settings
     * are not picked up.
     */
    private static final boolean enabled = (Logger.isEnabled() || FunctionUtils.isDebugApp(AppContextHolder.getApplication()));
    private static int maxRecords = 10;
    // Most recent page events, oldest first; trimmed to maxRecords
    private static final ArrayList<String> records = new ArrayList<>();

    private ActivityLogger() {
    }

    private final void printLog() {
        // The output looks like "page-path is:count=2 MainActivity-Enter DetailActivity-Enter ",
        // with the trailing space coming from getLog.
        Logger.log("ActivityLogger", "page-path is:count=" + records.size() + ' ' + getLog());
    }

    public final void _record(String name) {
        if (!enabled) {
            return;
        }
        records.add(name);
        // Each call adds exactly one entry, so removing a single oldest entry keeps the list at
        // most maxRecords long. For example, the 11th event evicts the first one.
        if (records.size() > maxRecords) {
            records.remove(0);
        }
        printLog();
    }

    /**
     * Each entry is followed by a space, so a non-empty result ends with one, and an empty list
     * gives an empty string.
     */
    public final String getLog() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = records.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            sb.append(" ");
        }
        String sb2 = sb.toString();
        return sb2;
    }

    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        LifecycleCallbacks() {
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityLogger activityLogger = ActivityLogger.INSTANCE;
            // Only the simple name is kept, so two activities with the same name in different
            // packages produce identical entries.
            Class cls = activity.getClass();
            String simpleName = cls.getSimpleName();
            activityLogger.onCreate(simpleName);
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            ActivityLogger.INSTANCE.onDestroy(activity.getClass().getSimpleName());
        }
    }

    public final void init(Application app) {
        if (!enabled) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public final void onCreate(String name) {
        _record(name + "-Enter");
    }

    public final void onDestroy(String name) {
        _record(name + "-Exit");
    }
}

/*
 * Keeps one process-wide Application in a static field set through setApplication. The three
 * getters return that same object, so each returns null until the setter has run, and a later call
 * replaces it for every caller.
 */
package app.base.context;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {

    private static Application application;

    public static void setApplication(Application application) {
        AppContextHolder.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context get() {
        return application;
    }
}

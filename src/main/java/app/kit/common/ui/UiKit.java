/*
 * Singleton whose init takes the Application and passes it to ActivityLogger's init.
 */
package app.kit.common.ui;

import android.app.Application;

import app.log2.ActivityLogger;

/**
 * Starts the UI kit's app-wide parts once the application is up: the page-path log of
 * ActivityLogger, which records every activity created and destroyed.
 */
public final class UiKit {

    public static final UiKit INSTANCE = new UiKit();

    private UiKit() {
    }

    public void init(Application app) {
        ActivityLogger.INSTANCE.init(app);
    }
}

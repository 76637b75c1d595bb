/*
 * Returns the private SharedPreferences file mutang_arc_app_base_sp from the held Application, so
 * AppContextHolder.setApplication must run first or the call throws NullPointerException.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.context.AppContextHolder;

/**
 * Some Preferences.
 */
public class AppPreferences
{

    public static SharedPreferences getAppPreferences() {
        return AppContextHolder.getApplication().getSharedPreferences("mutang_arc_app_base_sp", Context.MODE_PRIVATE);
    }
}

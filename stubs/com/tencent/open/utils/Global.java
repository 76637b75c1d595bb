/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth:qqopensdk, served by no registry): see
 * com.tencent.tauth.Tencent. Holds the application context that Tencent.createInstance was given
 * (null before that).
 */
package com.tencent.open.utils;

import android.content.Context;

public final class Global {
    private static Context context;

    private Global() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Global.context = context;
    }
}

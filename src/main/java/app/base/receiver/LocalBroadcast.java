/*
 * Static front to the process-wide LocalBroadcastManager, obtained from the application held by
 * AppContextHolder. The shorter names are aliases of register, unregister and send. Null receivers
 * and intents, and null or empty action lists, are ignored.
 */
package app.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.context.AppContextHolder;

/**
 * In-process broadcasts between screens, through LocalBroadcastManager.
 */
public class LocalBroadcast {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(AppContextHolder.getApplication());
    }

    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        if (receiver == null || actions == null || actions.length == 0) {
            return;
        }
        // One filter holds all the actions, so a single receiver gets every listed action and one
        // unregister call removes it.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        manager().registerReceiver(receiver, filter);
    }

    public static void register(BroadcastReceiver receiver, String... actions) {
        registerReceiver(receiver, actions);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            manager().unregisterReceiver(receiver);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        if (intent != null) {
            manager().sendBroadcast(intent);
        }
    }

    public static void send(Intent intent) {
        sendBroadcast(intent);
    }

    public static void sendAction(String action) {
        // Sends an intent with only the action set and no extras.
        sendBroadcast(new Intent(action));
    }
}

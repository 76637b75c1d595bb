/*
 * Base broadcast receiver that drops any null intent or intent without an action, logs the action
 * and extras, then hands only the intent, not the Context, to the subclass's handleAction.
 */
package app.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

public abstract class BaseActionReceiver extends BroadcastReceiver {

    private static final String tag = BaseActionReceiver.class.getSimpleName();

    /**
     * Final so subclasses cannot bypass the filter below; they implement handleAction, and every
     * one logs under the single BaseActionReceiver tag.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        Logger.log(tag, "收到广播 " + intent.getAction() + "  " + intent.getExtras());

        handleAction(intent);
    }

    public abstract void handleAction(Intent intent);
}

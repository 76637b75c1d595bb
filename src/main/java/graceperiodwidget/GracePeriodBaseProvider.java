/*
 * Base provider for the grace-period widgets. It routes the base class's id-change callback into
 * onMIUIIdConfigChanged, which each subclass implements, passing all arguments unchanged.
 * getPlatform returns 0 unless a subclass overrides it.
 */
package graceperiodwidget;

import android.content.Context;

import com.brarara.qianji.appwidget.base.BaseAppWidgetProvider;

/**
 * Base of the grace-period widgets (credit cards' interest-free days); a widget id change goes to
 * onMIUIIdConfigChanged, which redraws the widget under its new id.
 */
public abstract class GracePeriodBaseProvider extends BaseAppWidgetProvider {

    /** 0 plain launcher; the platform goes into the widget's click intents. */
    public int getPlatform(Context context) {
        return 0;
    }

    public abstract void onMIUIIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate);

    @Override
    public void onIdConfigChanged(Context context, int oldWidgetId, int newWidgetId, boolean shouldUpdate) {
        onMIUIIdConfigChanged(context, oldWidgetId, newWidgetId, shouldUpdate);
    }
}

/*
 * Observer that, for each of the six lifecycle events, first runs the default callback and then
 * composes a label from the owner's simple class name and the event name.
 */
package com.brarara.arc.lifecycle;

import androidx.lifecycle.LifecycleOwner;

public class LoggerLifecycleObserver extends DefaultLifecycleObserver {
    @Override
    public void onCreate(LifecycleOwner owner) {
        super.onCreate(owner);
        // For an owner of class MainActivity this gives MainActivity====onCreate====. The other
        // five callbacks follow the same pattern with their own event name.
        String log = owner.getClass().getSimpleName() + "====onCreate====";
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        super.onStart(owner);
        String log = owner.getClass().getSimpleName() + "====onStart====";
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        super.onResume(owner);
        String log = owner.getClass().getSimpleName() + "====onResume====";
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        super.onPause(owner);
        String log = owner.getClass().getSimpleName() + "====onPause====";
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        super.onStop(owner);
        String log = owner.getClass().getSimpleName() + "====onStop====";
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        String log = owner.getClass().getSimpleName() + "====onDestroy====";
    }
}

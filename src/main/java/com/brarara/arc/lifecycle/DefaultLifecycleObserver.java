/*
 * Empty implementations of every EventObserver callback, so a subclass overrides only the events
 * it needs and keeps the annotated dispatch inherited from the interface.
 */
package com.brarara.arc.lifecycle;

import androidx.lifecycle.LifecycleOwner;

public class DefaultLifecycleObserver implements EventObserver {
    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }
}

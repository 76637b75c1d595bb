/*
 * Fragment base that registers a LoggerLifecycleObserver on its lifecycle in onCreate and lets
 * subclasses add more observers.
 */
package com.brarara.arc.lifecycle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class BaseFragment extends Fragment implements LifecycleOwner {

    protected void addObserver(LifecycleObserver observer) {
        // The observer goes straight to the lifecycle with no null check, so callers pass a
        // non-null one.
        getLifecycle().addObserver(observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addObserver(new LoggerLifecycleObserver());
        super.onCreate(savedInstanceState);
    }
}

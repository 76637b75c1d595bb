/*
 * Activity base that attaches observers to its own lifecycle and registers a
 * LoggerLifecycleObserver in the two-argument onCreate.
 */
package com.brarara.arc.lifecycle;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class BaseActivity extends AppCompatActivity implements LifecycleOwner {

    /**
     * Null observers are ignored instead of being passed to the lifecycle.
     */
    protected void addObserver(LifecycleObserver observer) {
        if (observer == null)
            return;
        getLifecycle().addObserver(observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Each call registers a fresh observer instance.
        addObserver(new LoggerLifecycleObserver());
        super.onCreate(savedInstanceState, persistentState);
    }
}

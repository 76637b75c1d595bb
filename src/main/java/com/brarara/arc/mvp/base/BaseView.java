/*
 * Deprecated view base that links itself to a presenter and receives lifecycle events through
 * empty EventObserver callbacks.
 */
package com.brarara.arc.mvp.base;

import androidx.lifecycle.LifecycleOwner;

@Deprecated
public abstract class BaseView<P extends Presenter> implements MvpView<P>,
        com.brarara.arc.lifecycle.EventObserver {

    protected P presenter;

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
        // The link is two-way: a non-null presenter gets this view back through setView, while
        // null only clears the field. The raw Presenter type makes that call unchecked.
        if (this.presenter != null) {
            this.presenter.setView(this);
        }
    }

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

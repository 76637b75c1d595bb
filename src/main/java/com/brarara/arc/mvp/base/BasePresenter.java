/*
 * Deprecated presenter base that keeps its MvpView in a field subclasses read directly, and leaves
 * every lifecycle callback empty.
 */
package com.brarara.arc.mvp.base;

import androidx.lifecycle.LifecycleOwner;

@Deprecated
public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {
    protected V view;

    /**
     * True once a non-null view has been set; calling setView(null) makes it false again.
     */
    public boolean isAttached() {
        return view != null;
    }

    @Override
    public void setView(V v) {
        this.view = v;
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

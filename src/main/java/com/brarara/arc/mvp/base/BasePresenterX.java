package com.brarara.arc.mvp.base;

import androidx.lifecycle.LifecycleOwner;

/**
 * Presenter that takes its view in the constructor and clears it on destroy.
 */
public abstract class BasePresenterX<V extends XView> implements XPresenter<V> {
    protected V view;

    public BasePresenterX(V view) {
        this.view = view;
    }

    /**
     * Check this before using view after async work, since onDestroy sets it to null.
     */
    public boolean isAttached() {
        return view != null;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        view = null;
    }

    @Override
    public void setView(V v) {
        view = v;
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
}

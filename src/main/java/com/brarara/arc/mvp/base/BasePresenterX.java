/*
 * Presenter base for XView that keeps the view under two field names. Both are set together in the
 * constructor and in setView, and cleared together in onDestroy, so isAttached turns false after
 * destroy.
 */
package com.brarara.arc.mvp.base;

import androidx.lifecycle.LifecycleOwner;

public abstract class BasePresenterX<V extends XView> implements XPresenter<V> {
    public V view;
    /**
     * The same view, under the name some presenters read; kept equal to view.
     */
    protected V mView;

    public BasePresenterX(V view) {
        this.view = view;
        this.mView = view;
    }

    public boolean isAttached() {
        return view != null;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Clearing both fields drops the view reference once the owner is destroyed.
        view = null;
        mView = null;
    }

    @Override
    public void setView(V v) {
        view = v;
        mView = v;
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

/*
 * Presenter contract for XView views that accepts its view and observes lifecycle events.
 */
package com.brarara.arc.mvp.base;

public interface XPresenter<V extends XView> extends com.brarara.arc.lifecycle.EventObserver {
    void setView(V v);
}

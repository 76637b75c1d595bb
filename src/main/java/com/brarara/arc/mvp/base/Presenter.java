/*
 * Deprecated presenter contract that accepts its view and receives lifecycle events.
 */
package com.brarara.arc.mvp.base;

@Deprecated
public interface Presenter<V extends MvpView> extends com.brarara.arc.lifecycle.EventObserver {
    void setView(V v);
}

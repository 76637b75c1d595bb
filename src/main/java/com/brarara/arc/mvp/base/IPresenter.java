/*
 * A presenter is a lifecycle observer that is given its typed IView.
 */
package com.brarara.arc.mvp.base;

import com.brarara.arc.lifecycle.ILifecycleObserver;

public interface IPresenter<V extends IView> extends ILifecycleObserver {

    void setView(V view);

}

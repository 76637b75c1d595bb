/*
 * Same pairing as IPresenter, except the view type must be a BaseView rather than an IView.
 */
package com.brarara.arc.mvp.base;

import com.brarara.arc.lifecycle.ILifecycleObserver;

public interface IPresenterX<V extends BaseView> extends ILifecycleObserver {

    void setView(V view);

}

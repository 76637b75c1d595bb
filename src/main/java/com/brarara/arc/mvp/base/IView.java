/*
 * The view side of the pairing is a lifecycle observer that receives its presenter, fills its
 * child views from a root view and exposes a Context.
 */
package com.brarara.arc.mvp.base;

import android.content.Context;
import android.view.View;

import com.brarara.arc.lifecycle.ILifecycleObserver;

public interface IView<P extends IPresenter> extends ILifecycleObserver {

    void setPresenter(P presenter);

    /**
     * view初始化的时候会调此方法，在这个方法里，要给子view初始化赋值
     *
     * @param root
     */
    void init(View root);

    Context getContext();

}

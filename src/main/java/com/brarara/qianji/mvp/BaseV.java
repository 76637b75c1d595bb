package com.brarara.qianji.mvp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.ui.activity.BaseActivity;

import com.brarara.arc.mvp.base.BaseView;
import com.brarara.arc.mvp.base.Presenter;

/**
 * 加一些view的公共方法
 */
@Deprecated
public abstract class BaseV<P extends Presenter> extends BaseView<P> {

    protected View rootView;

    protected abstract void initViews();

    protected <T extends View> T findView(int id) {
        return findView(id, null);
    }

    @Override
    public Context getContext() {
        // Null before init and after onDestroy, so every helper below does nothing in those
        // states.
        return rootView != null ? rootView.getContext() : null;
    }

    @Override
    public void init(View view) {
        // rootView is set before initViews because initViews looks views up through findView.
        this.rootView = view;
        initViews();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        // The root view is released on destroy so the view hierarchy is not held after its owner
        // is gone.
        rootView = null;
    }

    /**
     * The cast is unchecked. A wrong T fails at the caller's assignment, not here. Returns null
     * without a root view or when the id is absent.
     */
    protected <T extends View> T findView(int id, View.OnClickListener onClickListener) {
        if (rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null && onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            return (T) view;
        }
        return null;
    }

    protected void showDialog2(Dialog dialog) {
        // Dialogs are shown only when hosted by a BaseActivity; otherwise the call is silently
        // ignored.
        if (getContext() != null && getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showDialog(dialog);
        }
    }

    protected void showDialog(Dialog dialog) {
        showDialog2(dialog);
    }

    protected void dismissDialog() {
        clearDialog2();
    }

    protected <T extends View> T findClickableView(int id, View.OnClickListener onClickListener) {
        return findView(id, onClickListener);
    }

    protected <T extends View> T bindClick(int id, View.OnClickListener onClickListener) {
        return findView(id, onClickListener);
    }

    protected <T extends View> T findViewAndListen(int id, View.OnClickListener onClickListener) {
        return findView(id, onClickListener);
    }

    protected void hideProgressDialog() {
        clearDialog2();
    }

    /**
     * Opens the given screen from this view's context; does nothing without one.
     */
    protected void launch(Class cls) {
        if (getContext() != null) {
            getContext().startActivity(new Intent(getContext(), cls));
        }
    }

    protected void clearDialog2() {
        if (getContext() != null && getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).clearDialog();
        }
    }
}

package com.gartedor.easyandroid.ui.pulltorefresh.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.gartedor.easyandroid.ui.pulltorefresh.impl.PtrLoadMoreView;
import com.gartedor.easyandroid.ui.pulltorefresh.interfaces.LoadMoreView;

/**
 * The standard load-more row: a PtrLoadMoreView. The state is kept here too, because the row view
 * is created only when the list scrolls to it and may be rebound.
 */
public class DefaultLoadMoreView implements LoadMoreView {

    private static final int IDLE = 0, LOADING = 1, FAILED = 2;

    private PtrLoadMoreView view;
    private int state = IDLE;
    private boolean visible = true;
    private boolean enabled = true;

    @Override
    public View getItemView(ViewGroup parent, int viewType) {
        view = PtrLoadMoreView.newInstance(parent.getContext(), parent);
        return view;
    }

    @Override
    public void onBindItemView(View itemView) {
        if (itemView instanceof PtrLoadMoreView) {
            view = (PtrLoadMoreView) itemView;
        }
        apply();
    }

    private void apply() {
        if (view == null) {
            return;
        }
        if (state == LOADING) {
            view.startLoadingView();
        } else if (state == FAILED) {
            view.loadingFailed();
        } else {
            view.stopLoadingView();
        }
        view.setEnabled(enabled);
        view.setVisible(visible);
    }

    @Override
    public void startLoadMore() {
        state = LOADING;
        apply();
    }

    @Override
    public void onLoadMoreFinished() {
        state = IDLE;
        apply();
    }

    @Override
    public void onLoadMoreFailed() {
        state = FAILED;
        apply();
    }

    @Override
    public boolean isLoading() {
        return state == LOADING;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        apply();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }
}

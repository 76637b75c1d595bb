package com.gartedor.easyandroid.ui.pulltorefresh.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * The last row of a paged list: shows loading, failure or "no more", and is hidden when all pages
 * are in.
 */
public interface LoadMoreView {
    View getItemView(ViewGroup parent, int viewType);

    void onBindItemView(View view);

    void startLoadMore();

    void onLoadMoreFinished();

    void onLoadMoreFailed();

    boolean isLoading();

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}

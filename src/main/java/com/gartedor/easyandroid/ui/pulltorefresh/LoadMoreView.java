package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

/**
 * A footer widget that shows the load-more states; a tap on it goes to its OnLoadingMoreListener.
 */
public interface LoadMoreView {
    View getWrappedView();

    boolean isLoading();

    boolean isVisible();

    void onLoadMoreFailed();

    void onLoadMoreFinished();

    void setLoadMoreListener(OnLoadingMoreListener listener);

    void setVisible(boolean visible);

    void startLoadMore();
}

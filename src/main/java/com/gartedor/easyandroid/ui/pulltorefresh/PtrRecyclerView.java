/*
 * Extends RecyclerView with pull-to-refresh through a bound SwipeRefreshLayout and automatic
 * load-more when scrolling stops at the last adapter row. Both paths report to one OnPtrListener:
 * the refresh gesture or startRefresh calls onRefresh, and the idle scroll check calls
 * startLoadMore, which marks the adapter's LoadMoreView as loading and then calls onLoadMore.
 * Load-more runs only when the adapter implements LoadMoreAdapter and supplies a LoadMoreView that
 * is enabled, visible and not loading, and never while refreshing. The host calls bindSwipeRefresh
 * and setOnPtrListener first, then reports results through onRefreshComplete and
 * onLoadMoreComplete.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartedor.easyandroid.ui.pulltorefresh.interfaces.LoadMoreAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.interfaces.LoadMoreView;

import java.security.InvalidParameterException;

/**
 * 支持下拉刷新、上划加载更多的RecyclerView
 */
@SuppressWarnings({"unused"})
public class PtrRecyclerView extends RecyclerView {

    // Null until setOnPtrListener; canRefresh and canLoadMore both refuse to act without it.
    private OnPtrListener ptrListener = null;

    private SwipeRefreshLayout refreshLayout;
    
    private void log(String content) {
    }

    // Runs on the user's pull gesture and does nothing when canRefresh fails, e.g. the layout is
    // disabled or no listener is set.
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (canRefresh()) {
                ptrListener.onRefresh();
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The check runs only when scrolling settles, so a fling triggers one check after it
            // stops, not one per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            	//空闲
                checkLoadMore();
            }
        }
    };

    private void attachScrollListener() {
        this.addOnScrollListener(scrollListener);
    }

    public PtrRecyclerView(Context context) {
        super(context);
        // Every constructor attaches the scroll listener, so instances inflated from XML and ones
        // built in code both load more on scroll.
        attachScrollListener();
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachScrollListener();
    }

    public PtrRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachScrollListener();
    }

    private void configureRefreshLayout() {
        if (refreshLayout == null) return;

        if (refreshListener != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        }

        // Example: at density 2 the end target is 128 px.
        refreshLayout.setProgressViewEndTarget(true, dpToPx(64));
    }

    /**
     * 获取最后一个view在当前adapter中的位置，如果为 -1，则表示没有View
     *
     * @return View在当前adapter中的位置，如果有的话
     */
    private int getLastViewPosition() {
        // With no children the index is -1 and getChildAt returns null, giving -1;
        // getChildAdapterPosition can also return -1 for a view without a position.
        final View view = this.getChildAt(this.getChildCount() - 1);
        if (view != null) {
            return this.getChildAdapterPosition(view);
        } else {
            return -1;
        }
    }


    private void setSupportSwipeRefresh(boolean support) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(support);
        }
    }

    /**
     * @param refreshLayout 支持下拉刷新的SwipeRefreshLayout
     */
    public void bindSwipeRefresh(@NonNull SwipeRefreshLayout refreshLayout) {
        if (refreshLayout == null)
            throw new InvalidParameterException("SwipeRefreshLayout can not be null");

        this.refreshLayout = refreshLayout;
        // The layout is configured only here, so setProgressViewOffset has an effect only once
        // this has been called.
        this.configureRefreshLayout();
    }

    public LoadMoreView getLoadMoreView() {
        Adapter adapter = this.getAdapter();
        if (adapter instanceof LoadMoreAdapter)
            return ((LoadMoreAdapter) adapter).getLoadMoreView();

        return null;
    }

    public boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    // On failure the footer only shows the failed state and stays visible. On success with no more
    // data it is hidden, and because canLoadMore needs it visible, automatic loading stops until
    // setLoadMoreVisible(true).
    public void onLoadMoreComplete(boolean success, boolean hasMore) {
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView == null) return;

        if (!success) {
            loadMoreView.onLoadMoreFailed();
        } else {
            loadMoreView.onLoadMoreFinished();
            if (!hasMore) {
                loadMoreView.setVisible(false);
            }
        }
    }

    public void onRefreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setLoadMoreEnabled(boolean isEnabled) {
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView != null) {
            loadMoreView.setEnabled(isEnabled);
        }
    }

    public void setLoadMoreVisible(boolean isVisible) {
        LoadMoreView loadMoreView = getLoadMoreView();
        if (loadMoreView != null) {
            loadMoreView.setVisible(isVisible);
        }
    }

    public void setOnPtrListener(@NonNull OnPtrListener listener) {
        this.ptrListener = listener;
    }

    public void setProgressViewOffset(int px) {
        // Negative offsets are ignored; example: 20 px at density 2 gives a start of 20 px and an
        // end of 148 px.
        if (px < 0) return;
        if (refreshLayout != null) {
            refreshLayout.setProgressViewOffset(true, px, px + dpToPx(64));
        }
    }

    public void startLoadMore() {
        if (!canLoadMore()) {
        	log("canLoadMore FALSE");
            return;
        }

        // canLoadMore has confirmed a non-null LoadMoreView and listener; the view is marked
        // loading before the callback, so later idle checks fail on isLoading.
        getLoadMoreView().startLoadMore();
        ptrListener.onLoadMore();
    }

    public void startRefresh() {
        if (canRefresh()) {
            // setRefreshing(true) does not fire the layout's own refresh listener, so onRefresh is
            // called directly here.
            refreshLayout.setRefreshing(true);
            ptrListener.onRefresh();
        }
    }

    private int dpToPx(float dp) {
        // applyDimension multiplies dp by the display density, and rounding picks the nearest
        // whole pixel.
        return (int) Math.round(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private boolean canRefresh() {
        return refreshLayout != null && refreshLayout.isEnabled()
                && ptrListener != null;
    }

    private void checkLoadMore() {
        final Adapter adapter = getAdapter();
        if (adapter == null)
            return;

        final int lastViewPos = this.getLastViewPosition();
        // Example: with 7 rows the last child must be at position 6. An empty adapter with no
        // children also matches (-1 == -1), and canLoadMore then decides.
        if (lastViewPos == adapter.getItemCount() - 1) {
        	log("到达最后一个 ");
            startLoadMore();
        } else
        	log("没有到最后一个 ");
    }

    private boolean canLoadMore() {
        // Also covers a null adapter, since instanceof is false for null.
        if (!(getAdapter() instanceof LoadMoreAdapter)) {
            return false;
        }

        if (ptrListener == null) {
        	log("can not load more: not support loadmore or mPtrListener is NULL " + (this.ptrListener == null));
            return false;
        }

        if (isRefreshing()) {
        	log("can not load more: isRefreshing");
            return false;
        }

        LoadMoreView loadMoreView = this.getLoadMoreView();
        // isLoading stops a second request from starting while one is still running.
        return loadMoreView != null
                && loadMoreView.isEnabled()
                && loadMoreView.isVisible()
                && !loadMoreView.isLoading();
    }

}

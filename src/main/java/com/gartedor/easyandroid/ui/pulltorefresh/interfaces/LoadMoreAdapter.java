package com.gartedor.easyandroid.ui.pulltorefresh.interfaces;

import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;

/**
 * An adapter whose extra rows a PtrRecyclerView drives.
 */
public interface LoadMoreAdapter {
    EmptyView getEmptyView();

    HeaderView getHeaderView();

    LoadMoreView getLoadMoreView();
}

/*
 * Base for list adapters that show a default empty-list message when there are no rows. The
 * one-argument constructor also attaches a default load-more footer when enableLoadMore is true;
 * the no-argument constructor never does.
 */
package com.brarara.qianji.ui.adapter;

import com.brarara.qianji.R;

import app.ui.empty.EmptyItem;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView;

public abstract class BaseListAdapter<VH extends BaseViewHolder> extends BaseRecyclerAdapter<VH> {

    public BaseListAdapter(){
        setEmptyView(EmptyItem.createWithText(R.string.empty_def_msg));
    }

    public BaseListAdapter(boolean enableLoadMore) {
        setEmptyView(EmptyItem.createWithText(R.string.empty_def_msg));
        if(enableLoadMore)setLoadMoreView(new DefaultLoadMoreView());
    }


}

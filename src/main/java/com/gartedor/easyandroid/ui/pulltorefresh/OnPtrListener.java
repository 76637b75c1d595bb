/*
 * PtrRecyclerView calls onRefresh for pulls or startRefresh, and onLoadMore when loading more.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

public interface OnPtrListener {
	void onLoadMore();

	void onRefresh();
}

/*
 * Declares one callback, onLoadingMore, which takes no arguments.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

public interface OnLoadingMoreListener {
	void onLoadingMore();
}

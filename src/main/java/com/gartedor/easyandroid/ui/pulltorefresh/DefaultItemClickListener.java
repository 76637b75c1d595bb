/*
 * Empty bodies for both callbacks, so a subclass overrides only what it needs.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

public class DefaultItemClickListener implements OnItemClickListener {
	@Override
	public void onItemClicked(View v, int position) {

	}

	@Override
	public void onItemLongClicked(View v, int position) {

	}
}

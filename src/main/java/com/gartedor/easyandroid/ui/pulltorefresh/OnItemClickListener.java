/*
 * BaseRecyclerAdapter calls these with adapter positions, counting the header.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

public interface OnItemClickListener {
    void onItemClicked(View v, int position);

    void onItemLongClicked(View v, int position);
}

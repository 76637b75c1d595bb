/*
 * Package-private common base for the statistics list row holders; it hands the item view to
 * BaseViewHolder.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public abstract class BaseStatViewHolder extends BaseViewHolder {
    BaseStatViewHolder(View itemView) {
        super(itemView);
    }
}

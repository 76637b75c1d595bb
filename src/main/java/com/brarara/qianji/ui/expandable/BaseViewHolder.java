/*
 * Adds the data type parameter D to the library's view holder and keeps no state of its own.
 */
package com.brarara.qianji.ui.expandable;

import android.view.View;

public abstract class BaseViewHolder<D> extends com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

}

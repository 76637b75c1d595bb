/*
 * Concrete holder that adds nothing; the adapter wraps empty, header and load-more views in it.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

public class SimpleViewHolder extends BaseViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Gives view holders a helper that finds a child of the item view by id and can attach a click
 * listener to it.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public final <T extends View> T fview(@IdRes int vid) {
        return this.fview(vid, null);
    }

    public final <T extends View> T fview(@IdRes int vid, View.OnClickListener clickListener) {
        // T is inferred from the caller's target type, so a type mismatch fails there; a missing
        // id returns null and no listener is set.
        T view = this.itemView.findViewById(vid);
        if (null != view && clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        return view;
    }
}

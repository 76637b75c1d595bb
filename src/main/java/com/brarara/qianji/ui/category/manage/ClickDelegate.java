/*
 * Wraps a click listener that may be null and forwards each click to it, ignoring the click when
 * it is null. SubCategoryViewHolder.bind relies on this.
 */
package com.brarara.qianji.ui.category.manage;

import android.view.View;

final class ClickDelegate implements View.OnClickListener {
    final View.OnClickListener listener;

    @Override
    public final void onClick(View view) {
        View.OnClickListener onClickListener = this.listener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    ClickDelegate(View.OnClickListener onClickListener) {
        this.listener = onClickListener;
    }
}

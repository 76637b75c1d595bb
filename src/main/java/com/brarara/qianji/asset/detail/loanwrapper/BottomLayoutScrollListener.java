/*
 * Slides a view out toward the bottom or back in as ScrollHideListener reports hide or show; the
 * second constructor argument is the view it acts on.
 */
package com.brarara.qianji.asset.detail.loanwrapper;

import android.view.View;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.widget.scroll.ScrollHideListener;

public final class BottomLayoutScrollListener extends ScrollHideListener<View> {
    BottomLayoutScrollListener(View view, View targetView) {
        super(targetView);
    }

    @Override
    protected void onShow(View view, boolean show) {
        super.onShow(view, show);
        if (show) {
            ViewAnimUtils.showViewFromBottomFast(view);
        } else {
            ViewAnimUtils.hideViewToBottomFast(view);
        }
    }
}

/*
 * Scroll-hide listener for the credit screen's floating add view, which slides up from the bottom
 * to show and down to hide.
 */
package com.brarara.qianji.asset.detail;

import android.view.View;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.widget.scroll.ScrollHideListener;

public final class CreditAssetScrollListener extends ScrollHideListener<View> {

    /**
     * The first argument is ignored. Only the second view is passed to the parent listener.
     */
    CreditAssetScrollListener(View view, View view2) {
        super(view2);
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

/*
 * Slides the extended add button in from the bottom when ScrollHideListener reports show, and out
 * to the bottom when it reports hide.
 */
package com.brarara.qianji.book.manager;

import android.view.View;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.brarara.qianji.widget.scroll.ScrollHideListener;

import app.ui.dialog.ViewAnimUtils;

/**
 * Shows or hides the add button while the book list scrolls.
 */
public final class FabScrollListener extends ScrollHideListener<ExtendedFloatingActionButton> {
    FabScrollListener(ExtendedFloatingActionButton extendedFloatingActionButton, View view) {
        // Only the second argument is passed to the base class as the view it controls.
        super((ExtendedFloatingActionButton) view);
    }

    @Override
    protected void onShow(ExtendedFloatingActionButton extendedFloatingActionButton, boolean show) {
        super.onShow(extendedFloatingActionButton, show);
        // The base handling runs first, then the fast slide animation is chosen by the show flag.
        if (show) {
            ViewAnimUtils.showViewFromBottomFast(extendedFloatingActionButton);
        } else {
            ViewAnimUtils.hideViewToBottomFast(extendedFloatingActionButton);
        }
    }
}

package com.brarara.qianji.asset.detail.loanwrapper;

import android.view.View;

import com.brarara.qianji.widget.scroll.ScrollHideListener;

import app.ui.dialog.ViewAnimUtils;

/**
 * Shows or hides the given view with a fast bottom slide as scroll direction changes.
 */
public final class ScrollVisibilityListener extends ScrollHideListener<View> {
  ScrollVisibilityListener(View view) {
    super(view);
  }

  @Override
  protected void onShow(View view, boolean show) {
    // The superclass is called first; show true slides the view in, false slides it out.
    super.onShow(view, show);
    if (show) {
      ViewAnimUtils.showViewFromBottomFast(view);
    } else {
      ViewAnimUtils.hideViewToBottomFast(view);
    }
  }
}

/*
 * Slides a view in from the bottom or out to the bottom whenever the base toggle helper shows or
 * hides it, after the base class has handled the change first.
 */
package com.brarara.qianji.repeat.installment.list;

import android.view.View;

import visibilityhelper.VisibilityToggleHelper;

import app.ui.dialog.ViewAnimUtils;

public final class ScrollVisibilityHelper extends VisibilityToggleHelper<View> {

  ScrollVisibilityHelper(View view) {
    super(view);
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

/*
 * An image view that recolors its drawable to one overlay color with SRC_IN, which keeps only the
 * drawable's shape and alpha. The color comes from the first styleable attribute or from
 * setOverlayColor, and it is reapplied on every new drawable. A value of -1 means no overlay, so a
 * color whose int value is -1 can never be applied.
 */
package com.brarara.qianji.ui.base.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brarara.qianji.R;

public class OverlayInImageView extends AppCompatImageView {
  private int overlayColor = -1;

  public OverlayInImageView(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public OverlayInImageView(Context context, AttributeSet set) {
    super(context, set);
    initAttributes(context, set);
  }

  public OverlayInImageView(Context context, AttributeSet set, int i) {
    super(context, set, i);
    initAttributes(context, set);
  }

  private void initAttributes(Context context, AttributeSet set) {
    if (set != null) {
      TypedArray array = context.obtainStyledAttributes(set, R.styleable.OverlayInImageView);
      overlayColor = array.getColor(0, overlayColor);
      array.recycle();
    }
    // With no overlay color, any filter already on the drawable is cleared.
    if (overlayColor == -1) {
      clearOverlayColor();
    }
    setupOverlay();
  }

  public void clearOverlayColor() {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      drawable.clearColorFilter();
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    setupOverlay();
  }

  /**
   * Passing -1 stops further tinting but leaves a filter already on the drawable in place.
   */
  public void setOverlayColor(int color) {
    this.overlayColor = color;
    setupOverlay();
  }

  private void setupOverlay() {
    Drawable drawable = getDrawable();
    if (drawable != null && overlayColor != -1) {
      drawable.mutate().setColorFilter(overlayColor, PorterDuff.Mode.SRC_IN);
    }
  }
}

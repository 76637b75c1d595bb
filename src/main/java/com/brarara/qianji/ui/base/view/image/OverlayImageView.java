/*
 * An image view that tints its current drawable by multiplying it with an overlay color. The color
 * comes from the first styleable attribute or from setOverlayColor. It is reapplied whenever a new
 * drawable is set or the color changes, and a color of 0 leaves the drawable untouched.
 */
package com.brarara.qianji.ui.base.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brarara.qianji.R;

public class OverlayImageView extends AppCompatImageView {

  private int overlayColor = -3355444;

  public OverlayImageView(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public OverlayImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    if (null != attrs) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView);

      overlayColor = typedArray.getColor(0, overlayColor);

      typedArray.recycle();
    }
    setupOverLay(getDrawable());
  }

  private void setupOverLay(Drawable drawable) {
    if (null != drawable && overlayColor != 0) {
            // mutate keeps the filter from reaching other drawables that share this one's constant
            // state.
            drawable.mutate().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
    }
  }

  /**
   * This clears only the current drawable's filter and keeps overlayColor, so the next
   * setImageDrawable or setOverlayColor applies the tint again.
   */
  public void clearOverlayColor() {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      drawable.clearColorFilter();
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    setupOverLay(drawable);
  }

  public void setOverlayColor(int overLayColor) {
    this.overlayColor = overLayColor;
    setupOverLay(getDrawable());
  }
}

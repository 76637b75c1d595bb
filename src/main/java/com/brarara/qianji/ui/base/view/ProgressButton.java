/*
 * A button-like frame with a centered label and a hidden loading icon. startProgress swaps the
 * label for the spinning icon and blocks clicks. stopProgress swaps them back, restoring the label
 * text read from XML. The icon's height is copied from the label after each layout, so the spinner
 * matches the text height.
 */
package com.brarara.qianji.ui.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressButton extends FrameLayout {

  private TextView textView;
  private ImageView iconView;

  private CharSequence defaultText;

  /**
   * True between startProgress and stopProgress. It makes repeated startProgress calls do nothing.
   */
  private AtomicBoolean processing = new AtomicBoolean(false);

  public ProgressButton(Context context) {
    super(context);
    init(context, null);
  }

  public ProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  public boolean isProcessing() {
    return processing.get();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    syncIconHeight();
  }

  /**
   * Null or empty text is ignored. stopProgress later restores defaultText, which replaces
   * whatever text was set here.
   */
  public void setText(CharSequence text) {
    if (!TextUtils.isEmpty(text)) {
      textView.setVisibility(VISIBLE);
      textView.setText(text);
    }
  }

  /**
   * Registers a one-shot layout listener that removes itself and then copies the label's measured
   * height onto the icon. It runs from init and again after every size change.
   */
  private void syncIconHeight() {
    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        iconView.getLayoutParams().height = textView.getHeight();
      }
    });
  }

  /**
   * Hides the label, shows the icon, disables clicks and starts the rotation. The flag is set
   * before the rotation starts.
   */
  public void startProgress() {
    if (isProcessing()) {
      return;
    }

    textView.setVisibility(GONE);
    iconView.setVisibility(VISIBLE);
    setClickable(false);
    processing.set(true);

    ViewAnimUtils.rotateView(iconView);
  }

  /**
   * Always resets the label to defaultText, clears the rotation and re-enables clicks, even if no
   * progress was running.
   */
  public void stopProgress() {
    textView.setVisibility(VISIBLE);
    textView.setText(defaultText);
    iconView.clearAnimation();
    iconView.setVisibility(GONE);
    setClickable(true);
    processing.set(false);
  }

  /**
   * Both children are centered in the frame. The icon is added after the label, so it is drawn on
   * top, but it starts hidden.
   */
  private void init(Context context, AttributeSet attrs) {
    textView = new TextView(context);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    addView(textView, params);

    iconView = new ImageView(context);
    iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    iconView.setImageResource(R.mipmap.ic_button_loading);
    addView(iconView, params);

    syncIconHeight();

    if (attrs != null) {
      applyStyledAttrs(context.obtainStyledAttributes(attrs, R.styleable.ProgressButton));
    }
    iconView.setVisibility(GONE);
    textView.setVisibility(VISIBLE);
  }

  /**
   * Index 0 is the label text, 1 is the color (white by default) and 2 is the size in pixels (42
   * by default). The array is recycled once it has been read.
   */
  private void applyStyledAttrs(TypedArray typedArray) {
    final int color = typedArray.getColor(1, Color.WHITE);
    final float textSize = typedArray.getDimension(2, 42);
    this.defaultText = typedArray.getString(0);
    textView.setText(defaultText);
    textView.setTextColor(color);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    typedArray.recycle();
  }

}

/*
 * A SwipeRefreshLayout that tints its spinner with the theme's accent color. It records where each
 * touch goes down. Any later move that has travelled farther sideways than up or down is not
 * intercepted, so the child views keep horizontal drags.
 */
package com.brarara.qianji.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.app.theme.ThemeColors;

/**
 * Leaves horizontal drags to the child views instead of starting a refresh.
 */
public class AppSwipeRefreshLayout extends SwipeRefreshLayout {

  public AppSwipeRefreshLayout(Context context) {
    super(context);
    setupColorScheme();
  }

  public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupColorScheme();
  }

  /**
   * Uses a single color, so the refresh spinner does not cycle through several colors.
   */
  private void setupColorScheme() {
    int[] colors = new int[1];
    colors[0] = ThemeColors.getThemeColor(getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorAccent);
    setColorSchemeColors(colors);
  }

  /**
   * Set on ACTION_DOWN and read on each ACTION_MOVE of the same gesture.
   */
  float downX;
  float downY;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev != null ? ev.getAction() : MotionEvent.ACTION_CANCEL;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:

        float curX = ev.getX();
        float curY = ev.getY();
        // Example: a touch goes down at (100,200) and moves to (160,230). The x distance is 60 and
        // the y distance is 30, so false is returned and the child keeps the event. Equal
        // distances fall through to the superclass.
        if (Math.abs(curX - downX) > Math.abs(curY - downY)) {          //x轴的距离大于Y轴
          return false;//将Touch事件交由子类处理
        }

        break;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (ev == null) {
      return false;
    }
    return super.onTouchEvent(ev);
  }

}

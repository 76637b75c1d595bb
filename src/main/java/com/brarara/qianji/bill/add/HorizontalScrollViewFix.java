/*
 * Horizontal scroll container that does not take over a gesture once it moves more vertically than
 * horizontally, so a child or parent can handle the vertical scroll. The start point is stored on
 * ACTION_DOWN and compared on each ACTION_MOVE.
 */
package com.brarara.qianji.bill.add;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 竖向滑动时不拦截触摸事件，交给子View处理
 */
public class HorizontalScrollViewFix extends HorizontalScrollView {

    /**
     * Coordinates of the last ACTION_DOWN, needed to measure each move.
     */
    private float downX = 0;
    private float downY = 0;

    public HorizontalScrollViewFix(Context context) {
        super(context);
    }

    public HorizontalScrollViewFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalScrollViewFix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded before passing to the base, which also needs DOWN to track the gesture.
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(ev.getX() - downX);
                float moveY = Math.abs(ev.getY() - downY);

                // Mostly vertical moves are never intercepted; e.g. dx 4 and dy 10 returns false,
                // while equal distances fall through to the base.
                if (moveX < moveY) {
                    return false;
                }
                break;
        }

        // All other actions, and horizontal-leaning moves, use the normal HorizontalScrollView
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}

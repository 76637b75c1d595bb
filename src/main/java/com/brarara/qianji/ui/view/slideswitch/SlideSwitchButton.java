package com.brarara.qianji.ui.view.slideswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

/**
 * A text switcher the user flicks sideways to step through choices (book, asset, date): a flick
 * to the left asks for the next one, to the right for the previous one. Taps still click.
 */
public class SlideSwitchButton extends TextSwitcher {

    public interface OnSwitchCallback {
        void onSwitch(boolean toNext);
    }

    private OnSwitchCallback callback;
    private final GestureDetector detector;

    public SlideSwitchButton(Context context) {
        this(context, null);
    }

    public SlideSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (callback == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                callback.onSwitch(velocityX < 0);
                return true;
            }
        });
    }

    public void setOnSwitchCallback(OnSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector.onTouchEvent(event)) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * RelativeLayout that reports a height to an a_3 listener on every measure pass. The gap is
 * display height minus the visible frame top minus the height offered in the measure spec. Above
 * 100, the listener gets the visible frame height less vertical padding; otherwise its no-argument
 * a() is called.
 */
package com.tencent.open.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 　OpenSDK_LIB 键盘监听类
 */
public class a_2 extends RelativeLayout {

    //rect that represents the currently visible part of the screen
    private Rect b = null;

    private a_3 c = null;

    public a_2(Context context) {
        super(context);
        if (b == null) {
            b = new Rect();
        }
    }

    public void a(a_3 listener) {
        this.c = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int requestedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Casts the context, so the layout must be created with an Activity or a
        // ClassCastException is thrown here.
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(b);
        int top = b.top;
        int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Example: display 2000, frame top 50 and offered height 1200 give 750, which exceeds 100.
        int keyboardHeight = displayHeight - top - requestedHeight;

        // No callback when no listener is set or the offered height is 0, but super.onMeasure
        // still runs.
        if (c != null && requestedHeight != 0) {
            if (keyboardHeight > 100) {
                int h = Math.abs(b.height());
                c.a(h - getPaddingBottom() - getPaddingTop());
            } else {
                c.a();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface a_3 {
        public void a(int availableHeight);

        public void a();
    }
}

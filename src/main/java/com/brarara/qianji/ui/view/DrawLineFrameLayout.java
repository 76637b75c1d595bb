/*
 * FrameLayout that draws edge lines with DrawLineHelper on top of its children. Each constructor
 * creates the helper and lets it read the XML attributes. dispatchDraw paints the children first
 * and the lines afterwards, and setDrawLine changes which of the four edges are drawn.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gartedor.easyandroid.ui.lineview.DrawLineHelper;

public class DrawLineFrameLayout extends FrameLayout {

    private DrawLineHelper lineDrawer;

    public DrawLineFrameLayout(Context context) {
        super(context);
        initLineDrawer(context, null);
    }

    private void initLineDrawer(Context context, AttributeSet attributeSet) {
        this.lineDrawer = new DrawLineHelper();
        this.lineDrawer.init(context, attributeSet);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the lines end up over them.
        super.dispatchDraw(canvas);
        if (this.lineDrawer != null) {
            this.lineDrawer.onDrawLine(this, canvas);
        }
    }

    public void setDrawLine(boolean left, boolean right, boolean top, boolean bottom) {
        if (this.lineDrawer != null) {
            this.lineDrawer.setDrawLine(left, right, top, bottom);
            // Redraws so the new edge choice shows immediately.
            invalidate();
        }
    }

    public DrawLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLineDrawer(context, attrs);
    }

    public DrawLineFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLineDrawer(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawLineFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLineDrawer(context, attrs);
    }
}

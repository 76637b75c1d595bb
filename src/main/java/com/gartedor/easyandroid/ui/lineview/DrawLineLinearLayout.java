/*
 * A LinearLayout that draws optional lines along its edges. It hands the line settings and drawing
 * to a DrawLineHelper created in each constructor. The lines are drawn after the children, so they
 * sit on top of them.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DrawLineLinearLayout extends LinearLayout {
	
	private DrawLineHelper lineHelper;
	
	/**
	 * The helper reads DrawLineWidget attributes here; with null attrs it keeps its defaults.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		lineHelper = new DrawLineHelper();
		lineHelper.init(context, attrs);
	}
	
	public DrawLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public DrawLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Passing null attrs leaves only the helper defaults, a bottom line.
	 */
	public DrawLineLinearLayout(Context context) {
		super(context);
		initAttributes(context, null);
	}
	
	@TargetApi(21)
	public DrawLineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	@Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw runs even when the layout skips its own onDraw, and drawing after super
        // places the lines over the children.
        super.dispatchDraw(canvas);
        if (lineHelper != null) {
        	lineHelper.onDrawLine(this, canvas);
        }
    }
	
	/**
	 * Sets all four edge flags at once and invalidates so the lines are redrawn.
	 */
	public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
		if (lineHelper != null) {
			lineHelper.setDrawLine(left, top, right, bottom);
			this.invalidate();
		}
	}
}

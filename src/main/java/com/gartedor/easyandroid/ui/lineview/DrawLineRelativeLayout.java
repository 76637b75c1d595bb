/*
 * A RelativeLayout that draws optional edge lines through a DrawLineHelper made in every
 * constructor. The helper is drawn in dispatchDraw after the children, so the lines stay visible
 * above any child that covers an edge.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrawLineRelativeLayout extends RelativeLayout {
	
	private DrawLineHelper lineHelper;
	
	/**
	 * One helper per layout; it holds the flags, margins and paint read from DrawLineWidget
	 * attributes.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		lineHelper = new DrawLineHelper();
		lineHelper.init(context, attrs);
	}
	
	public DrawLineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public DrawLineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * No AttributeSet here, so the helper uses its default of a bottom line only.
	 */
	public DrawLineRelativeLayout(Context context) {
		super(context);
		initAttributes(context, null);
	}

	@TargetApi(21)
	public DrawLineRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	@Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first by super.dispatchDraw; the lines are then painted over them.
        super.dispatchDraw(canvas);
        if (lineHelper != null) {
        	lineHelper.onDrawLine(this, canvas);
        }
    }
	
	/**
	 * The order is left, top, right, bottom; invalidate() triggers the redraw with the new flags.
	 */
	public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
		if (lineHelper != null) {
			lineHelper.setDrawLine(left, top, right, bottom);
			this.invalidate();
		}
	}
}

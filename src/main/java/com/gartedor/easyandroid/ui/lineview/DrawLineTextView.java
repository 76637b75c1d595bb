/*
 * A TextView that draws optional edge lines through a DrawLineHelper built in each constructor.
 * The lines are drawn in onDraw after the text, on the canvas as TextView leaves it.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawLineTextView extends TextView {
	
	private DrawLineHelper lineHelper;
	
	/**
	 * The helper reads DrawLineWidget attributes; a null attrs leaves only its bottom-line
	 * default.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		lineHelper = new DrawLineHelper();
		lineHelper.init(context, attrs);
	}
	
	public DrawLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public DrawLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * null attrs, so the helper defaults apply.
	 */
	public DrawLineTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}
	
	@TargetApi(21)
	public DrawLineTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the lines appear over the text and background.
        if (lineHelper != null) {
        	lineHelper.onDrawLine(this, canvas);
        }
    }
	
	/**
	 * Replaces the four edge flags (left, top, right, bottom) and redraws.
	 */
	public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
		if (lineHelper != null) {
			lineHelper.setDrawLine(left, top, right, bottom);
			this.invalidate();
		}
	}
}

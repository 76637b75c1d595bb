/*
 * Shows an EditText with optional lines along its edges. The line settings, paint and drawing come
 * from a DrawLineHelper built in every constructor. The lines are drawn after the text, on a
 * canvas moved back by the scroll offset.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class DrawLineEditText extends EditText {
	
	private DrawLineHelper lineHelper;
	
	/**
	 * Each view owns its own helper; init reads DrawLineWidget attributes, or keeps the helper
	 * defaults (bottom line only) when attrs is null.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		lineHelper = new DrawLineHelper();
		lineHelper.init(context, attrs);
	}
	
	public DrawLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public DrawLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public DrawLineEditText(Context context) {
		super(context);
		initAttributes(context, null);
	}
	
	@TargetApi(21)
	public DrawLineEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineHelper != null) {
        	// The canvas in onDraw is offset by the text's scroll position. Translating by
        	// getScrollX/getScrollY keeps the lines on the visible edges while the text scrolls,
        	// and save/restore undoes the move.
        	canvas.save();
        	canvas.translate(getScrollX(), getScrollY());
        	lineHelper.onDrawLine(this, canvas);
        	canvas.restore();
        }
    }
	
	/**
	 * Replaces all four flags, in order left, top, right, bottom, and redraws.
	 */
	public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
		if (lineHelper != null) {
			lineHelper.setDrawLine(left, top, right, bottom);
			this.invalidate();
		}
	}
}

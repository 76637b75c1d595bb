/*
 * Holds the line settings and the paint shared by the DrawLine views, and draws the lines onto a
 * host view's canvas. init reads the XML attributes once and creates the paint only if some edge
 * is enabled. onDrawLine sizes each line from the host's current width and height minus optional
 * margins. setDrawLine changes only the flags; the host must invalidate.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brarara.qianji.R;

public class DrawLineHelper {
	/**
	 * Used unless dlw_lineColor is set in XML.
	 */
	private int lineColor = 0xFFD8D8D8;
	private boolean drawTopLine = false;
	/**
	 * By default only the bottom edge gets a line.
	 */
	private boolean drawBottomLine = true;
	private boolean drawLeftLine = false;
	private boolean drawRightLine = false;
	/**
	 * Stays null when init finds every edge flag false.
	 */
	private Paint paint = null;
		
	/**
	 * -1 means unset. Any negative value makes the line reach the view's edge on that side.
	 */
	private int lineLeftMargin = -1;
	private int lineTopMargin = -1;
	private int lineRightMargin = -1;
	private int lineBottomMargin = -1;
	
	/**
	 * Each attribute falls back to the current field value, so the initializers above act as
	 * defaults.
	 */
	public void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, 
					R.styleable.DrawLineWidget);
			lineColor = a.getColor(R.styleable.DrawLineWidget_dlw_lineColor, lineColor);
			drawTopLine = a.getBoolean(R.styleable.DrawLineWidget_drawTopLine, drawTopLine);
	    	drawBottomLine = a.getBoolean(R.styleable.DrawLineWidget_drawBottomLine, drawBottomLine);
	    	drawLeftLine = a.getBoolean(R.styleable.DrawLineWidget_drawLeftLine, drawLeftLine);
	    	drawRightLine = a.getBoolean(R.styleable.DrawLineWidget_drawRightLine, drawRightLine);
	    	lineLeftMargin = a.getDimensionPixelSize(R.styleable.DrawLineWidget_lineLeftMargin, lineLeftMargin);
	    	lineTopMargin = a.getDimensionPixelSize(R.styleable.DrawLineWidget_lineTopMargin, lineTopMargin);
	    	lineRightMargin = a.getDimensionPixelSize(R.styleable.DrawLineWidget_lineRightMargin, lineRightMargin);
	    	lineBottomMargin = a.getDimensionPixelSize(R.styleable.DrawLineWidget_lineBottomMargin, lineBottomMargin);
			a.recycle();
		}
		// The paint is built only when at least one line will be drawn.
		if (drawTopLine || drawBottomLine || drawLeftLine || drawRightLine) {
	    	paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setColor(lineColor);
	    	paint.setStyle(Paint.Style.FILL);
		}
    }
	
	public void onDrawLine(View view, Canvas canvas) {
		if (drawTopLine || drawBottomLine || drawLeftLine || drawRightLine) {
			canvas.save();
			int width = view.getWidth();
			int height = view.getHeight();
			
			// Left and right margins shorten the horizontal lines; top and bottom margins shorten
			// the vertical ones. For example, width 300, left margin 16 and right margin -1 give a
			// bottom line from x=16 to x=300.
			int left = lineLeftMargin >= 0 ? lineLeftMargin : 0;
			int right = lineRightMargin >= 0 ? width-lineRightMargin : width;
			int top = lineTopMargin >= 0 ? lineTopMargin : 0;
			int bottom = lineBottomMargin >= 0 ? height-lineBottomMargin : height;
			
			// horizontal lines sit on the view's edges; vertical lines on its left and right edges
			if(drawTopLine) {
				canvas.drawLine(left, 1, right, 1, paint);
			}
			if(drawBottomLine) {
				canvas.drawLine(left, height-1, right, height-1, paint);
			}
			if(drawLeftLine) {
				canvas.drawLine(1, top, 1, bottom, paint);
			}
			if(drawRightLine) {
				canvas.drawLine(width-1, top, width-1, bottom, paint);
			}

			// Pairs with the save() above so the caller's canvas state is unchanged.
			canvas.restore();
		}

    }
	
	/**
	 * Only sets flags, in the order left, top, right, bottom; the caller must invalidate to see
	 * the change.
	 */
	public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
		drawLeftLine = left;
		drawTopLine = top;
		drawRightLine = right;
		drawBottomLine = bottom;
	}
	
}

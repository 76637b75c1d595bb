/*
 * Gives an ImageView a pressed-state tint: while a clickable view is pressed, its drawable is
 * multiplied by an overlay color. The tint goes on at ACTION_DOWN and comes off at ACTION_UP or
 * ACTION_CANCEL. Every event is still passed to ImageView afterwards. Two XML attributes can set
 * the color and turn the effect off.
 */
package com.gartedor.easyandroid.ui.imageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brarara.qianji.R;

public class TouchOverlayImageView extends ImageView {
	
	/**
	 * Multiplied into the drawable while pressed; protected, so subclasses can change it or the
	 * enabled flag directly.
	 */
	protected int overlayColor = Color.LTGRAY;
	protected boolean enabled = true;
	
	/**
	 * Reads toiv_overlay_color and toiv_enable from XML, keeping the defaults when they are absent
	 * or attrs is null; recycle() releases the shared TypedArray.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, 
					R.styleable.TouchOverlayImageView);
			overlayColor = a.getColor(R.styleable.TouchOverlayImageView_toiv_overlay_color, 
					Color.LTGRAY);
			enabled = a.getBoolean(R.styleable.TouchOverlayImageView_toiv_enable, true);
			a.recycle();
		}
	}

	public TouchOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public TouchOverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * With no AttributeSet, initAttributes is not called, so the field defaults (light gray,
	 * enabled) apply.
	 */
	public TouchOverlayImageView(Context context) {
		super(context);
	}
	
	@TargetApi(21)
	public TouchOverlayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, no tint is applied or cleared and the view behaves as a plain ImageView.
		if (enabled == false) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
            	// Views that are not clickable get no visual feedback.
            	if (isClickable()) {
	            	Drawable drawable = this.getDrawable();
	            	if(drawable != null) {
	            		try {
	            			if(drawable instanceof BitmapDrawable) {
	            				Bitmap map = ((BitmapDrawable)drawable).getBitmap();
	            				if(map != null) {
	            					map.isMutable();
	            				}
		            		}
		            		// mutate() keeps the tint off other drawables that share this one's
		            		// resource state. MULTIPLY scales each channel by the overlay's
		            		// channel over 255, so a white pixel takes on the overlay color.
		            		drawable.mutate().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
	            		} catch (Throwable e) {
	            			// Any failure while tinting is only logged, and the event still
	            			// reaches super below.
	            			e.printStackTrace();
	            		}
	            	}
            	}
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// Cleared on release or cancel whether or not the view is clickable.
	        	Drawable drawable = this.getDrawable();
	        	if(drawable != null) {
	        		drawable.mutate().clearColorFilter();
	        	}
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	break;
	    }        
	    // Always delegating lets ImageView handle the press and deliver clicks as usual.
	    return super.onTouchEvent(event);
	}
}

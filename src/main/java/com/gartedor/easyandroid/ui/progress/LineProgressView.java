/*
 * Draws a horizontal progress bar as a filled rectangle from the left edge. Its width is the view
 * width times a percentage from 0 to 100. Every constructor runs init, which reads an optional
 * color attribute and creates the paint. The setters store the new value and invalidate only when
 * it changes.
 */
package com.gartedor.easyandroid.ui.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brarara.qianji.R;

public class LineProgressView extends View {

    private Paint paint;
    private int progressColor = Color.WHITE;

    public LineProgressView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Public, and each call replaces the paint. The progressColor attribute, if present, overrides
     * the white default.
     */
    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineProgressView);
            progressColor = ta.getColor(R.styleable.LineProgressView_progressColor, progressColor);
            ta.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(progressColor);
    }

    /**
     * Percentage clamped to 0..100 by setProgress; it starts at 0, so nothing is filled until it
     * is set.
     */
    private float progress;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 400 at progress 25 fills x from 0 to 100, at full height.
        canvas.drawRect(0,0,getWidth() * progress/100,getHeight(),paint);
    }

    public void setProgress(float progress) {
        // The equality check runs on the unclamped value, before the clamps below.
        if (this.progress == progress) {
            return;
        }
        // Out-of-range input is pinned: -5 becomes 0 and 150 becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * Updates the existing paint, which init has created by the time any constructor returns.
     */
    public void setProgressColor(int progressColor) {
        if (this.progressColor == progressColor) {
            return;
        }
        this.progressColor = progressColor;
        paint.setColor(progressColor);
        invalidate();
    }

    /**
     * Like every constructor here, it calls init so the paint exists before the first draw.
     */
    public LineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
}

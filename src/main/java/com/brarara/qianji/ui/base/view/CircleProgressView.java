package com.brarara.qianji.ui.base.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;

/**
 * A ring that fills clockwise from the top: progress is a percentage, 0 to 100 (values outside
 * are drawn as the nearest end). The background colour is the colour of the unfilled ring.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor = Color.BLACK;
    private int ringColor = Color.LTGRAY;
    private float progress = 0f;
    private ObjectAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    /**
     * Colours the unfilled ring; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.ringColor = color;
        invalidate();
    }

    @Keep
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNoAnim(float progress) {
        stopAnim();
        setProgress(progress);
    }

    public void setProgressWithAnim(float progress) {
        setProgressWithAnim(progress, 1000L);
    }

    public void setProgressWithAnim(float progress, long duration) {
        stopAnim();
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void stopAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setColor(ringColor);
        canvas.drawArc(oval, 0f, 360f, false, paint);
        float sweep = 360f * Math.max(0f, Math.min(100f, progress)) / 100f;
        if (sweep > 0f) {
            paint.setColor(progressColor);
            canvas.drawArc(oval, -90f, sweep, false, paint);
        }
    }
}

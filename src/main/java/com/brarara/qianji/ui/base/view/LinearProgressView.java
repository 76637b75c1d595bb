/*
 * Draws a horizontal progress bar. A light background track fills the whole width, and a colored
 * fill covers the fraction `progress` (0..1) of it, with optional pill-shaped ends. The fill
 * outline is built once into a cached Path and reused on later draws. Any change to progress, size
 * or background color clears the cache, and onDraw rebuilds it. The animated setters drive the
 * "progress" property through an ObjectAnimator. That animator calls setProgress on each frame,
 * which clamps the value and clears the path.
 */
package com.brarara.qianji.ui.base.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.UnProguard;

/**
 * 可以设置圆角的loadingview
 */
public class LinearProgressView extends View implements UnProguard {

    /**
     * The running progress animation, if any. It is cancelled before a new one starts and when the
     * view is detached.
     */
    private ObjectAnimator animator;
    /**
     * Cached fill outline for the current size and progress. Null means drawProgressColor rebuilds
     * it on the next draw.
     */
    private Path progressPath;
    @Keep
    private int progressColor = Color.BLACK;
    private int bgColor = Color.LTGRAY;
    private Paint progressPaint = null;
    private int roundCorner = 0;
    /**
     * Fraction of the width that is filled, kept between 0 and 1 by init and setProgress.
     */
    @Keep
    private float progress = 0.0f;

    public LinearProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public LinearProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinearProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LinearProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void drawBgColor(Canvas canvas, int color, float progress) {
        progressPaint.setColor(color);
        // Without rounding, or below Lollipop (where the float-coordinate drawRoundRect is
        // unavailable), a plain rectangle is drawn.
        if (roundCorner <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), progressPaint);
            return;
        }
        canvas.drawRoundRect(0, 0, getWidth() * progress, getHeight(), roundCorner, roundCorner, progressPaint);
    }

    private void drawProgress(Canvas canvas) {
        if (progressPaint == null) {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL);
        }
        // Any positive corner is forced to half the height, so the ends become semicircles. For
        // example, a height of 20 gives a radius of 10.
        if (roundCorner > 0) {
            roundCorner = getHeight() / 2;
        }
        // The full-width background is drawn first, so the progress fill is painted on top of it.
        drawBgColor(canvas, bgColor, 1.0f);
        drawProgressColor(canvas, progressColor, progress);
    }

    private void drawProgressColor(Canvas canvas, int color, float progress) {
        progressPaint.setColor(color);
        if (progress <= 0) {
            return;
        }

        float progressLen = getWidth() * progress;
        int height = getHeight();
        float progressRightLen = getWidth() - roundCorner;
        // The path is built only when null, so it reflects the size and progress from the last
        // reset.
        if (progressPath == null) {
            progressPath = new Path();
            if (roundCorner <= 0) {
                progressPath.moveTo(0, 0);
                progressPath.lineTo(getWidth() * progress, 0);
                progressPath.lineTo(getWidth() * progress, getHeight());
                progressPath.lineTo(0, getHeight());
                progressPath.lineTo(0, 0);
            } else if (roundCorner == height / 2) {
                // The fill has not yet passed the left cap, so only part of that circle is drawn,
                // centered on its leftmost point. Example: with height 20, radius 10 and
                // progressLen 5, atan(5/10) is about 26.6°. The arc then starts at 116.6° and
                // sweeps 126.9°, and close() joins its ends with a straight chord.
                if (progressLen <= roundCorner) {
                    RectF rectF = new RectF(0, 0, height, height);
                    float turnRadian = (float) Math.atan((roundCorner - progressLen) / (height / 2));
                    float turnAngle = (float) Math.toDegrees(turnRadian);
                    progressPath.arcTo(rectF, 90 + turnAngle, (90 - turnAngle) * 2, true);
                } else if (progressLen >= progressRightLen) {
                    RectF rectF = new RectF(0, 0, height, height);
                    progressPath.arcTo(rectF, 90, 180, true);
                    progressPath.lineTo(progressRightLen, 0);
                    progressPath.lineTo(progressRightLen, height);
                    progressPath.lineTo(roundCorner, height);
                } else if (progressLen > roundCorner) {
                    RectF rectF = new RectF(0, 0, height, height);
                    progressPath.arcTo(rectF, 90, 180, true);
                    progressPath.lineTo(progressLen, 0);
                    progressPath.lineTo(progressLen, height);
                    progressPath.lineTo(progressLen - roundCorner, height);
                }
            }
            progressPath.close();
        }
        // The circle center trails progressLen by one radius. Example: width 200, radius 10 and
        // progress 0.975 give progressLen 195 and a center at 190 - 5 = 185, so the circle reaches
        // x = 195. At progress 1, the center is 190 and the circle reaches 200.
        if (progressLen >= progressRightLen) {
            float circleCenterLen = progressRightLen - (getWidth() - progressLen);
            canvas.drawCircle(circleCenterLen, roundCorner, roundCorner, progressPaint);
        }
        canvas.drawPath(progressPath, progressPaint);
    }

    /**
     * Reads the styleable by index: 0 is the background color, 1 is the corner size in pixels, 2
     * is the progress color and 3 is the initial progress, clamped to 0..1. The array is recycled
     * in finally even if a read throws.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.LinearProgressView);
            if (attrsArray != null) {
                try {
                    bgColor = attrsArray.getColor(0, bgColor);
                    progressColor = attrsArray.getColor(2, progressColor);
                    roundCorner = attrsArray.getDimensionPixelSize(1, roundCorner);
                    progress = attrsArray.getFloat(3, progress);
                    if (progress < 0.0f) {
                        progress = 0.0f;
                    } else if (progress > 1.0f) {
                        progress = 1.0f;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    attrsArray.recycle();
                }
            }
        }
    }

    /**
     * Clears the cached outline so the next onDraw rebuilds it from the current width, height and
     * progress.
     */
    private void resetPath() {
        this.progressPath = null;
    }

    private void stopAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    /**
     * Cancels the animation so it stops updating a view that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    /**
     * The fill outline depends on width and height, so it must be rebuilt after a resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        resetPath();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        resetPath();
        invalidate();
    }

    /**
     * Also the setter that ObjectAnimator calls through the "progress" property, so every animated
     * frame is clamped. For example, 1.3 becomes 1.0.
     */
    @Keep
    public void setProgress(float progress) {
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }
        this.progress = progress;
        resetPath();
        invalidate();
    }

    /**
     * Changes only the paint color; the cached shape stays valid.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        if (progressPaint != null) {
            progressPaint.setColor(progressColor);
        }
        invalidate();
    }

    /**
     * Defaults to 1500 ms with a linear interpolator.
     */
    public void setProgressWithAnim(float progress) {
        setProgressWithAnim(progress, 1500);
    }

    /**
     * Stores the value only. Any positive value is replaced by half the height on the next draw.
     */
    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public void setProgressWithAnim(float progress, long duration) {
        setProgressWithAnim(progress, duration, new LinearInterpolator());
    }

    /**
     * Cancels any running animation, then animates from the current progress to the target. A null
     * interpolator falls back to a decelerating one.
     */
    public void setProgressWithAnim(float progress, long duration, Interpolator interpolator) {
        stopAnim();
        animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);
        animator.start();
    }

}

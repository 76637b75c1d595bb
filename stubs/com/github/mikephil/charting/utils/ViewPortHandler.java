// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// the chart's size, the content rectangle inside the offsets and the touch (zoom/pan) matrix.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ViewPortHandler {

    /**
     * This zoom limit is fixed here, while MPAndroidChart's maximum scale defaults to
     * Float.MAX_VALUE and can be set.
     */
    private static final float MAX_SCALE = 20f;

    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private float mChartWidth;
    private float mChartHeight;

    /**
     * This only stores the size, so the content rectangle keeps its old bounds until
     * restrainViewPort runs; MPAndroidChart's version re-applies the current offsets at once.
     */
    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public MPPointF getContentCenter() {
        return new MPPointF(mContentRect.centerX(), mContentRect.centerY());
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1f;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1f;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    /** The live zoom/pan matrix, in content coordinates. */
    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /** Writes a matrix without zoom or pan into outputMatrix. */
    public void resetZoom(Matrix outputMatrix) {
        outputMatrix.reset();
    }

    public float getScaleX() {
        return value(Matrix.MSCALE_X);
    }

    public float getScaleY() {
        return value(Matrix.MSCALE_Y);
    }

    public float getTransX() {
        return value(Matrix.MTRANS_X);
    }

    /** Keeps the touch matrix between no zoom and MAX_SCALE, with the content always covering the view port. */
    public void limitTransAndScale() {
        float[] v = new float[9];
        mMatrixTouch.getValues(v);
        float scaleX = Math.min(Math.max(v[Matrix.MSCALE_X], 1f), MAX_SCALE);
        float scaleY = Math.min(Math.max(v[Matrix.MSCALE_Y], 1f), MAX_SCALE);
        float transX = Math.min(Math.max(v[Matrix.MTRANS_X], -contentWidth() * (scaleX - 1f)), 0f);
        float transY = Math.min(Math.max(v[Matrix.MTRANS_Y], -contentHeight() * (scaleY - 1f)), 0f);
        mMatrixTouch.setValues(new float[] {scaleX, 0f, transX, 0f, scaleY, transY, 0f, 0f, 1f});
    }

    private float value(int index) {
        float[] v = new float[9];
        mMatrixTouch.getValues(v);
        return v[index];
    }
}

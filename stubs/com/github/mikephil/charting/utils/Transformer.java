// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// maps chart values to pixels: value range to content size, then the touch matrix, then the content offset.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mDeltaX = 1f;
    private float mYMin;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xMin, float deltaX, float yMin, float deltaY) {
        mXMin = xMin;
        // A delta of zero or less counts as 1 here, where MPAndroidChart turns the infinite scale
        // from a zero delta into 0.
        mDeltaX = deltaX > 0f ? deltaX : 1f;
        mYMin = yMin;
        mDeltaY = deltaY > 0f ? deltaY : 1f;
    }

    private Matrix valueToPixelMatrix() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-mXMin, -mYMin);
        matrix.postScale(mViewPortHandler.contentWidth() / mDeltaX, -mViewPortHandler.contentHeight() / mDeltaY);
        matrix.postTranslate(0f, mViewPortHandler.contentHeight());
        matrix.postConcat(mViewPortHandler.getMatrixTouch());
        matrix.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
        return matrix;
    }

    public void pointValuesToPixel(float[] pts) {
        valueToPixelMatrix().mapPoints(pts);
    }

    public void rectValueToPixel(RectF rect) {
        valueToPixelMatrix().mapRect(rect);
    }

    /** The x and y values under a pixel. */
    public float[] pixelToValues(float x, float y) {
        Matrix inverse = new Matrix();
        valueToPixelMatrix().invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return pts;
    }
}

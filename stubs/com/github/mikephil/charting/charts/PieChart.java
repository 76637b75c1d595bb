// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a pie chart: slice angles from the values' shares, radius and centre from the view size, a tap selects the slice
// under the finger; hole, centre text and entry-label settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {

    private float mRotationAngle = 270f;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = Utils.convertDpToPixel(12f);
    private float[] mDrawAngles = new float[0];
    private float[] mAbsoluteAngles = new float[0];
    private float mRadius;

    {
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Values are shown as their percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setEntryLabelColor(int color) {
        ((PieChartRenderer) mRenderer).getPaintEntryLabels().setColor(color);
    }

    /** Size in dp. */
    public void setEntryLabelTextSize(float size) {
        ((PieChartRenderer) mRenderer).getPaintEntryLabels().setTextSize(Utils.convertDpToPixel(size));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    /** Hole radius in percent of the pie radius. */
    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public int getCenterTextColor() {
        return mCenterTextColor;
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = Utils.convertDpToPixel(size);
    }

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    /** For each slice, the angle where it ends, counted from the first slice's start. */
    public float[] getAbsoluteAngles() {
        return mAbsoluteAngles;
    }

    public float getRadius() {
        return mRadius;
    }

    public MPPointF getCenterCircleBox() {
        return mViewPortHandler.getContentCenter();
    }

    @Override
    protected void calculateOffsets() {
        mViewPortHandler.restrainViewPort(mExtraLeftOffset,
                mExtraTopOffset + legendSpace(Legend.LegendVerticalAlignment.TOP),
                mExtraRightOffset,
                mExtraBottomOffset + legendSpace(Legend.LegendVerticalAlignment.BOTTOM));
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        mDrawAngles = new float[set.getEntryCount()];
        mAbsoluteAngles = new float[set.getEntryCount()];
        float total = 0f;
        for (int i = 0; i < mDrawAngles.length; i++) {
            // A negative value gives a negative slice angle here, whereas MPAndroidChart sizes
            // each slice by the absolute value of its entry.
            mDrawAngles[i] = sum == 0f ? 0f : set.getEntryForIndex(i).getY() / sum * 360f;
            total += mDrawAngles[i];
            mAbsoluteAngles[i] = total;
        }
        float radius = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f
                - set.getSelectionShift();
        boolean outside = (set.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE)
                || (mDrawEntryLabels && set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE);
        if (outside) {
            // Leave room for the value lines and the labels at their ends.
            radius /= 1f + set.getValueLinePart1Length();
        }
        mRadius = Math.max(radius, 0f);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
    }

    /** The slice under the point, or null outside the pie. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || !mData.isHighlightEnabled()) {
            return null;
        }
        MPPointF center = getCenterCircleBox();
        if (Math.hypot(x - center.x, y - center.y) > mRadius) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
        angle = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        for (int i = 0; i < mAbsoluteAngles.length; i++) {
            if (mAbsoluteAngles[i] > angle) {
                return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }
}

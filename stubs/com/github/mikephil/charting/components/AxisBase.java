// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// an axis: its range (from the data unless a minimum or maximum is set), the label positions computed from the
// label count, the label formatter, grid and axis-line styling and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    /**
     * Labels show up to two decimals, with trailing zeros dropped, in this stub. MPAndroidChart's
     * default formatter uses a fixed number of decimals derived from the label step.
     */
    private static final IAxisValueFormatter DEFAULT_FORMATTER =
            (value, axis) -> new DecimalFormat("#,##0.##").format(value);

    private IAxisValueFormatter mValueFormatter;
    private int mGridColor = Color.GRAY;
    private boolean mDrawGridLines = true;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawAxisLine = true;
    private boolean mCenterAxisLabels;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private float mCustomMinimum = Float.NaN;
    private float mCustomMaximum = Float.NaN;
    private float mAxisMinimum;
    private float mAxisMaximum = 1f;
    private float[] mEntries = new float[0];

    /** Share of the range added above and below the data when no bound is set. */
    protected float spaceFraction() {
        return 0f;
    }

    /** Smallest distance between two labels. */
    protected float minLabelStep() {
        return 0f;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : DEFAULT_FORMATTER;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** Puts each label halfway between two label positions, under grouped bars. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly count labels spread evenly from minimum to maximum; otherwise about count, at round steps. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(count, 25));
        mForceLabels = force;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = min;
    }

    public void resetAxisMinimum() {
        mCustomMinimum = Float.NaN;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = max;
    }

    public void resetAxisMaximum() {
        mCustomMaximum = Float.NaN;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisRange() {
        return mAxisMaximum - mAxisMinimum;
    }

    /** Label positions from the last calculate. */
    public float[] getEntries() {
        return mEntries;
    }

    /** Sets the axis range from the data's range and the bounds, then the label positions. */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomMinimum) ? dataMin : mCustomMinimum;
        float max = Float.isNaN(mCustomMaximum) ? dataMax : mCustomMaximum;
        // An empty range is widened by one on a single side here, away from a set bound.
        // MPAndroidChart widens it by one on both sides, even where a bound is set.
        if (max - min <= 0f) {
            if (Float.isNaN(mCustomMaximum)) {
                max = min + 1f;
            } else {
                min = max - 1f;
            }
        }
        float space = (max - min) * spaceFraction();
        mAxisMinimum = Float.isNaN(mCustomMinimum) ? min - space : min;
        mAxisMaximum = Float.isNaN(mCustomMaximum) ? max + space : max;
        computeEntries();
    }

    private void computeEntries() {
        float range = mAxisMaximum - mAxisMinimum;
        List<Float> values = new ArrayList<>();
        if (mForceLabels) {
            float step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                values.add(mAxisMinimum + i * step);
            }
        } else {
            double raw = range / mLabelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = 10 * magnitude;
            // Steps are rounded up only to 1, 2, 5 or 10 times a power of ten here. MPAndroidChart
            // rounds the raw step to one significant digit, which keeps steps such as 3 or 4 times
            // that power, and moves to 10 only above 5.
            for (double factor : new double[] {1, 2, 5}) {
                if (factor * magnitude >= raw) {
                    step = factor * magnitude;
                    break;
                }
            }
            step = Math.max(step, minLabelStep());
            double offset = mCenterAxisLabels ? step / 2 : 0;
            double first = Math.ceil((mAxisMinimum - offset) / step) * step + offset;
            for (int i = 0; first + i * step <= mAxisMaximum + step * 1e-6; i++) {
                values.add((float) (first + i * step));
            }
        }
        mEntries = new float[values.size()];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = values.get(i);
        }
    }
}

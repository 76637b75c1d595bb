// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// the entries of one series with its label, colours and value-label settings; min and max are computed
// from the entries when asked.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet<E> {

    private static final IValueFormatter DEFAULT_FORMATTER =
            (value, entry, dataSetIndex, viewPortHandler) -> Utils.formatNumber(value, 1, true);

    protected final List<E> mEntries;
    private final String mLabel;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private List<Integer> mValueColors = Collections.singletonList(Color.BLACK);
    private IValueFormatter mValueFormatter;
    /**
     * 10 dp here, while MPAndroidChart's default value text size is 17 dp.
     */
    private float mValueTextSize = Utils.convertDpToPixel(10f);
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);

    public DataSet(List<E> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public E getEntryForXValue(float xValue, float closestToY) {
        E best = null;
        // Scans every entry, while MPAndroidChart's DataSet binary-searches entries it expects
        // sorted by x, so unsorted input can give a different pick there.
        for (E entry : mEntries) {
            if (best == null) {
                best = entry;
                continue;
            }
            float dx = Math.abs(entry.getX() - xValue);
            float bestDx = Math.abs(best.getX() - xValue);
            if (dx < bestDx || (dx == bestDx && Math.abs(entry.getY() - closestToY) < Math.abs(best.getY() - closestToY))) {
                best = entry;
            }
        }
        return best;
    }

    @Override
    public int getEntryIndex(Entry entry) {
        return mEntries.indexOf(entry);
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (E entry : mEntries) {
            min = Math.min(min, entry.getX());
        }
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (E entry : mEntries) {
            max = Math.max(max, entry.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (E entry : mEntries) {
            min = Math.min(min, entry.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (E entry : mEntries) {
            max = Math.max(max, entry.getY());
        }
        return max;
    }

    public void setColor(int color) {
        mColors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : DEFAULT_FORMATTER;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** Size in dp. */
    @Override
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    @Override
    public int getValueTextColor(int index) {
        return mValueColors.get(index % mValueColors.size());
    }

    @Override
    public void setValueTextColors(List<Integer> colors) {
        mValueColors = colors;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    /** Icons come only from entries that carry one; they are always drawn. */
    @Override
    public boolean isDrawIconsEnabled() {
        return true;
    }

    @Override
    public MPPointF getIconsOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Every series here is plotted against the left axis. */
    @Override
    public YAxis.AxisDependency getAxisDependency() {
        // Fixed to LEFT with no setter, while MPAndroidChart defaults to LEFT but lets
        // setAxisDependency choose the right axis.
        return YAxis.AxisDependency.LEFT;
    }
}

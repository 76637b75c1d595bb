// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a bar's value; bars here are never stacked, so the bar is one range from 0 to y.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float y, Drawable icon, Object data) {
        super(x, y, icon, data);
    }

    public boolean isStacked() {
        return false;
    }

    public Range[] getRanges() {
        // One range from 0 to y here, while MPAndroidChart's BarEntry keeps ranges only for
        // stacked entries and gives null otherwise.
        return new Range[] {new Range(Math.min(0f, getY()), Math.max(0f, getY()))};
    }

    public float getPositiveSum() {
        return Math.max(getY(), 0f);
    }

    /** The size of the negative part, as a positive number. */
    public float getNegativeSum() {
        return Math.max(-getY(), 0f);
    }
}

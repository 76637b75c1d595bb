// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// the rectangles (left, top, right, bottom in value units) of one bar set, fed per frame with the animation phases.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {

    public final float[] buffer;
    private int mIndex;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private boolean mInverted;
    private float mBarWidth = 1f;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    /** Number of floats the last feed filled, four per bar. */
    public int size() {
        return mIndex;
    }

    public void setPhases(float phaseX, float phaseY) {
        mPhaseX = phaseX;
        mPhaseY = phaseY;
    }

    /** Bars are placed by their own x here, so the set's index does not move them. */
    public void setDataSet(int index) {
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Fills one rectangle per entry revealed by the X phase, its height scaled by the Y phase. */
    public void feed(IBarDataSet dataSet) {
        mIndex = 0;
        int count = Math.min((int) Math.ceil(dataSet.getEntryCount() * mPhaseX), buffer.length / 4);
        for (int i = 0; i < count; i++) {
            // Each entry gives one bar from its single y; the library splits a stacked entry's
            // values into one rectangle per part, which this stub never does.
            BarEntry entry = dataSet.getEntryForIndex(i);
            float y = entry.getY() * mPhaseY;
            float top = Math.max(y, 0f);
            float bottom = Math.min(y, 0f);
            buffer[mIndex++] = entry.getX() - mBarWidth / 2f;
            buffer[mIndex++] = mInverted ? bottom : top;
            buffer[mIndex++] = entry.getX() + mBarWidth / 2f;
            buffer[mIndex++] = mInverted ? top : bottom;
        }
    }
}

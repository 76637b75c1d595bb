// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// bar data sets with the bar width (in x units) and side-by-side grouping.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;

public class BarData extends ChartData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Moves the i-th entry of every set into group i, which starts at fromX + i * group width; inside a group the
     * sets' bars stand side by side, each with barSpace around it and groupSpace split over both ends.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Runs with a single set too, while MPAndroidChart's groupBars throws when fewer than two
        // sets are held and recomputes the data's ranges afterwards.
        int maxEntryCount = 0;
        for (IBarDataSet set : mDataSets) {
            maxEntryCount = Math.max(maxEntryCount, set.getEntryCount());
        }
        float groupWidth = mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
        for (int i = 0; i < maxEntryCount; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f;
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x + mBarWidth / 2f);
                }
                x += mBarWidth + barSpace / 2f;
            }
        }
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a candle's high, low, open and close; its y is the middle of high and low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mHigh;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f, null);
        // Low, open and close are dropped, while MPAndroidChart keeps all four with getters.
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}

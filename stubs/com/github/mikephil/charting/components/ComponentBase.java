// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// what every chart component has: on/off, text colour and text size.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = Utils.convertDpToPixel(10f);

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        // Sizes are not clamped here, unlike MPAndroidChart, which keeps them between 6 and 24 dp.
        mTextSize = Utils.convertDpToPixel(size);
    }

    public float getTextSize() {
        return mTextSize;
    }
}

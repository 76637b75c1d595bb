// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// one data point: x, y, optional icon and an attached object.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private float mX;
    /**
     * Final here, while MPAndroidChart's Entry has setY, so y can change after construction.
     */
    private final float mY;
    private final Drawable mIcon;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        this(x, y, null, data);
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        mX = x;
        mY = y;
        mIcon = icon;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Object getData() {
        return mData;
    }
}

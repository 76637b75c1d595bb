/*
 * Holds one shared scaler whose scale and unscale steps both return the value unchanged, so the
 * two are exact inverses.
 */
package com.brarara.qianji.stat.formatter;

public final class CbrScaler {

    public static final CbrScaler INSTANCE = new CbrScaler();

    private CbrScaler() {
    }

    public final float scaleCbr(float value) {
        return value;
    }

    public final float unScaleCbr(float value) {
        return value;
    }
}

/*
 * Carries a money range as two doubles, min and max, rendered as "min,max" under the key
 * "moneyrange". Both default to 0 through the mask constructor, and they go through a Parcel as
 * two doubles, min first.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MoneyFilter extends BaseFilter<String> {

    public static final Creator CREATOR = new Creator(null);

    private double min;
    private double max;

    public MoneyFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write is skipped when parcel is null.
        if (parcel != null) {
            parcel.writeDouble(this.min);
        }
        if (parcel != null) {
            parcel.writeDouble(this.max);
        }
    }

    // Default-arguments constructor: bit 0 of the mask resets min, bit 1 resets max
    public MoneyFilter(double min, double max, int mask, DefaultConstructorMarker marker) {
        // Mask 3, passed by the other constructors, zeroes both values; mask 2 keeps min and
        // zeroes max.
        this((mask & 1) != 0 ? 0.0d : min, (mask & 2) != 0 ? 0.0d : max);
    }

    public MoneyFilter(Parcel parcel) {
        this(0.0d, 0.0d, 3, null);
        // The read order matches writeToParcel: min, then max.
        this.min = parcel.readDouble();
        this.max = parcel.readDouble();
    }

    public MoneyFilter() {
        this(0.0d, 0.0d, 3, null);
    }

    public final double getMax() {
        return this.max;
    }

    public final double getMin() {
        return this.min;
    }

    public final void setMax(double max) {
        this.max = max;
    }

    public final void setMin(double min) {
        this.min = min;
    }

    @Override
    public String getKey() {
        return "moneyrange";
    }

    @Override
    public String getValue() {
        // Doubles print with a decimal point, so 10 and 50.5 give "10.0,50.5".
        return this.min + "," + this.max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<MoneyFilter> {
        private Creator() {
        }

        /**
         * The marker is ignored; this is the public constructor that CREATOR calls with null.
         */
        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public MoneyFilter createFromParcel(Parcel parcel) {
            return new MoneyFilter(parcel);
        }

        @Override
        public MoneyFilter[] newArray(int i) {
            return new MoneyFilter[i];
        }
    }
}

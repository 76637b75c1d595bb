/*
 * Filters bills by an int value sent under the key "images". The class defines three named values:
 * ALL (-1), HAS (1) and NONE (0). The no-argument constructor goes through the masked constructor
 * and ends up with ALL. The value is parcelled as one int.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageFilter extends BaseFilter<Integer> {
    /**
     * ALL, HAS and NONE are the named values the field can hold; the constructors do not reject
     * other ints.
     */
    public static final int ALL = -1;
    public static final ImageFilterCreator CREATOR = new ImageFilterCreator(null);
    public static final int HAS = 1;
    public static final int NONE = 0;
    public final int value;

    /**
     * Passes mask 1, so the 0 given here is discarded and the value becomes ALL.
     */
    public ImageFilter() {
        this(0, 1, null);
    }

    /**
     * Boxed because the base filter is typed on Integer.
     */
    @Override
    public Integer getValue() {
        return Integer.valueOf(this.value);
    }

    public ImageFilter(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKey() {
        return "images";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.value);
    }

    public static final class ImageFilterCreator implements Parcelable.Creator {
        public ImageFilterCreator() {
        }

        public ImageFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ImageFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ImageFilter(parcel);
        }

        @Override
        public ImageFilter[] newArray(int size) {
            return new ImageFilter[size];
        }
    }

    public ImageFilter(int value, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // If mask bit 1 is set, value is ignored and ALL is used.
        this((mask & 1) != 0 ? -1 : value);
    }

    /**
     * Reads back the single int that writeToParcel wrote.
     */
    public ImageFilter(Parcel parcel) {
        this(parcel.readInt());
    }
}

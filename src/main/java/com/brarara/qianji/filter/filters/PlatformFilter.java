/*
 * Filters bills by an int source value sent under the key "source". The no-argument constructor
 * goes through the masked constructor and ends up with -1. The value is parcelled as one int and
 * read back through the Parcel constructor.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlatformFilter extends BaseFilter<Integer> {
    public static final PlatformFilterCreator CREATOR = new PlatformFilterCreator(null);

    public final int source;

    /**
     * Passes mask 1, so the 0 given here is discarded and the source becomes -1.
     */
    public PlatformFilter() {
        this(0, 1, null);
    }

    @Override
    public Integer getValue() {
        // Boxed because the base filter is typed on Integer.
        return Integer.valueOf(this.source);
    }

    public PlatformFilter(int source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKey() {
        return "source";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.source);
    }

    public static final class PlatformFilterCreator implements Parcelable.Creator {
        public PlatformFilterCreator() {
        }

        public PlatformFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public PlatformFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new PlatformFilter(parcel);
        }

        @Override
        public PlatformFilter[] newArray(int size) {
            return new PlatformFilter[size];
        }
    }

    public PlatformFilter(int source, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // If mask bit 1 is set, source is ignored and -1 is used.
        this((mask & 1) != 0 ? -1 : source);
    }

    public PlatformFilter(Parcel parcel) {
        // Reads back the single int that writeToParcel wrote.
        this(parcel.readInt());
    }
}

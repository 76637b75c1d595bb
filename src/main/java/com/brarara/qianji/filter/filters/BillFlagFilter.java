/*
 * Filters bills by a single integer flag. The filter key is "bill_flag", and its value is the flag
 * as decimal text. The flag is parcelled as one int, and the CREATOR rebuilds the filter through
 * the Parcel constructor, which reads that same int back.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BillFlagFilter extends BaseFilter<String> {
    /**
     * The Parcelable CREATOR that Android looks up by name to unparcel this filter.
     */
    public static final BillFlagFilterCreator CREATOR = new BillFlagFilterCreator(null);
    public final int flag;

    public BillFlagFilter(int flag) {
        super();
        this.flag = flag;
    }

    @Override
    public String getValue() {
        return String.valueOf(this.flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getFlag() {
        return this.flag;
    }

    @Override
    public String getKey() {
        return "bill_flag";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.flag);
    }

    public static final class BillFlagFilterCreator implements Parcelable.Creator {
        /**
         * The marker argument is ignored; this behaves the same as the no-argument constructor.
         */
        public BillFlagFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public BillFlagFilterCreator() {
        }

        @Override
        public BillFlagFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new BillFlagFilter(parcel);
        }

        @Override
        public BillFlagFilter[] newArray(int size) {
            return new BillFlagFilter[size];
        }
    }

    /**
     * Reads the single int written by writeToParcel, so the two must stay in the same format.
     */
    public BillFlagFilter(Parcel parcel) {
        this(parcel.readInt());
    }
}

/*
 * Filters by a single non-null string sent under the key "symbol". It is parcelled as one string
 * and rebuilt by the CREATOR through the Parcel constructor.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CurrencyFilter extends BaseFilter<String> {
    public static final CurrencyFilterCreator CREATOR = new CurrencyFilterCreator(null);
    public final String value;

    /**
     * A null value fails the Kotlin parameter check here.
     */
    public CurrencyFilter(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKey() {
        return "symbol";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.value);
    }

    public static final class CurrencyFilterCreator implements Parcelable.Creator {
        public CurrencyFilterCreator() {
        }

        public CurrencyFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public CurrencyFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new CurrencyFilter(parcel);
        }

        @Override
        public CurrencyFilter[] newArray(int size) {
            return new CurrencyFilter[size];
        }
    }

    public CurrencyFilter(Parcel parcel) {
        // If the parcel yields a null string, construction fails the constructor's null check.
        this(parcel.readString());
    }
}

/*
 * Filters bills by a keyword sent under the key "keyword". Its value is the keyword itself. The
 * keyword is parcelled as one string, which is read back through the Parcel constructor.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KeywordFilter extends BaseFilter<String> {
    public static final KeywordFilterCreator CREATOR = new KeywordFilterCreator(null);
    public final String keyword;

    /**
     * Unlike the currency filter, this constructor has no null check, so a null keyword is stored
     * as is.
     */
    public KeywordFilter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getValue() {
        return this.keyword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getKey() {
        return "keyword";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // A null keyword is written as a null string and reads back as null.
        parcel.writeString(this.keyword);
    }

    public static final class KeywordFilterCreator implements Parcelable.Creator {
        public KeywordFilterCreator() {
        }

        public KeywordFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public KeywordFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new KeywordFilter(parcel);
        }

        @Override
        public KeywordFilter[] newArray(int size) {
            return new KeywordFilter[size];
        }
    }

    public KeywordFilter(Parcel parcel) {
        // Reads the single string written by writeToParcel.
        this(parcel.readString());
    }
}

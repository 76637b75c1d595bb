/*
 * Wraps one int bill type under the key "type", and writes it to and reads it from a Parcel as a
 * single int.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;

@Deprecated
public class BillTypeFilter extends BaseFilter<Integer> {

    private int type;

    public BillTypeFilter(int type) {
        this.type = type;
    }

    @Override
    public String getKey() {
        return "type";
    }

    public int getType() {
        return type;
    }

    /**
     * Boxes the int, so toString gives, for example, type:2.
     */
    @Override
    public Integer getValue() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    /**
     * Reads back the one int that writeToParcel wrote; CREATOR uses this to rebuild the filter.
     */
    protected BillTypeFilter(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<BillTypeFilter> CREATOR = new Creator<BillTypeFilter>() {
        @Override
        public BillTypeFilter createFromParcel(Parcel source) {
            return new BillTypeFilter(source);
        }

        @Override
        public BillTypeFilter[] newArray(int size) {
            return new BillTypeFilter[size];
        }
    };
}

/*
 * Holds an account's optional extra values, each with its own marker for unset: -404 for initmoney
 * and zero or less for finishdate, as the two has* checks test.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AssetExtra implements Parcelable {

    @SerializedName("initmoney")
    double initmoney = -404;

    /**
     * When a settled debt or loan ended (seconds); 0 when not set.
     */
    @SerializedName("finishdate")
    long finishdate;


    public double getInitmoney() {
        return initmoney;
    }

    /**
     * Exact comparison with the -404 default, so any other value, 0 included, counts as set.
     */
    public boolean hasInitMoney() {
        return initmoney != -404;
    }

    public long getFinishDate() {
        return finishdate;
    }

    public boolean hasFinishDate() {
        return finishdate > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: initmoney first, then finishdate.
        dest.writeDouble(this.initmoney);
        dest.writeLong(this.finishdate);
    }

    public AssetExtra() {
    }

    protected AssetExtra(Parcel in) {
        this.initmoney = in.readDouble();
        this.finishdate = in.readLong();
    }

    public static final Parcelable.Creator<AssetExtra> CREATOR = new Parcelable.Creator<AssetExtra>() {
        @Override
        public AssetExtra createFromParcel(Parcel source) {
            return new AssetExtra(source);
        }

        @Override
        public AssetExtra[] newArray(int size) {
            return new AssetExtra[size];
        }
    };
}

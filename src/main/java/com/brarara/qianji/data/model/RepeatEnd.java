/*
 * Says when a repeat stops: after a count, on a date string, both or neither. It is serialized by
 * Gson and parcelled as date then count.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RepeatEnd implements Parcelable {

    @SerializedName("date")
    public String date;
    @SerializedName("count")
    public int count = -1;

    public RepeatEnd(String date, int count) {
        this.date = date;
        this.count = count;
    }

    /**
     * Only a positive count is a limit; 0 and the -1 default both mean there is no count limit.
     */
    public boolean byCount() {
        return this.count > 0;
    }

    /**
     * Both a null date and an empty date mean no end date; the string is not parsed here.
     */
    public boolean byDate() {
        return !TextUtils.isEmpty(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.count);
    }

    protected RepeatEnd(Parcel in) {
        this.date = in.readString();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<RepeatEnd> CREATOR = new Parcelable.Creator<RepeatEnd>() {
        @Override
        public RepeatEnd createFromParcel(Parcel source) {
            return new RepeatEnd(source);
        }

        @Override
        public RepeatEnd[] newArray(int size) {
            return new RepeatEnd[size];
        }
    };
}

/*
 * Carries a source id and a target id as a Parcelable, written and read as two longs.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferInfo implements Parcelable {


    private long fromId;

    private long targetId;

    public TransferInfo(long fromId, long targetId) {
        this.fromId = fromId;
        this.targetId = targetId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fromId goes before targetId and the Parcel constructor reads them in that order;
        // swapping either side would exchange the two ids.
        dest.writeLong(this.fromId);
        dest.writeLong(this.targetId);
    }

    protected TransferInfo(Parcel in) {
        this.fromId = in.readLong();
        this.targetId = in.readLong();
    }

    public static final Creator<TransferInfo> CREATOR = new Creator<TransferInfo>() {
        @Override
        public TransferInfo createFromParcel(Parcel source) {
            return new TransferInfo(source);
        }

        @Override
        public TransferInfo[] newArray(int size) {
            return new TransferInfo[size];
        }
    };
}

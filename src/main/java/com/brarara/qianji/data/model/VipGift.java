/*
 * Describes a VIP gift promotion, with title, subtitle, description, cover, images and a start and
 * end time in seconds, read from JSON and passed as a Parcelable.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipGift implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subTitle;

    @SerializedName("description")
    public String giftDesc;

    @SerializedName("cover")
    public String cover;

    @SerializedName("images")
    public List<String> images;

    @SerializedName("start")
    public long startInSec;

    @SerializedName("end")
    public long endInSec;

    /**
     * Mirrors the writeToParcel order; images comes back as a new ArrayList, or null when null was
     * written.
     */
    protected VipGift(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.giftDesc = in.readString();
        this.cover = in.readString();
        this.images = in.createStringArrayList();
        this.startInSec = in.readLong();
        this.endInSec = in.readLong();
    }

    public static final Creator<VipGift> CREATOR = new Creator<VipGift>() {
        @Override
        public VipGift createFromParcel(Parcel source) {
            return new VipGift(source);
        }

        @Override
        public VipGift[] newArray(int size) {
            return new VipGift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.giftDesc);
        dest.writeString(this.cover);
        dest.writeStringList(this.images);
        // startInSec is written before endInSec; reading them in the other order would swap the
        // window bounds.
        dest.writeLong(this.startInSec);
        dest.writeLong(this.endInSec);
    }

}

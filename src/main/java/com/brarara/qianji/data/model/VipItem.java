/*
 * Gson-mapped, parcelable description of one VIP benefit, made of five strings. There is no public
 * constructor, so outside code gets instances from Gson or from CREATOR.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One VIP benefit listed on the VIP page; id names the feature it opens, url a page to show.
 */
public class VipItem implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("icon")
    public String icon;
    @SerializedName("url")
    public String url;

    /**
     * Reads five strings in the order writeToParcel writes them: id, name, desc, icon, url. A
     * field that was null when written comes back null, so every field may be null after a round
     * trip.
     */
    protected VipItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        icon = in.readString();
        url = in.readString();
    }

    public static final Creator<VipItem> CREATOR = new Creator<VipItem>() {
        @Override
        public VipItem createFromParcel(Parcel in) {
            return new VipItem(in);
        }

        @Override
        public VipItem[] newArray(int size) {
            return new VipItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

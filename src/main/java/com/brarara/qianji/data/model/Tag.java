/*
 * Tag with public fields, mapped by Gson from id, name and status and carried between screens as a
 * Parcel.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bill tag; status tells active from archived tags, STATUS_ALL asks for both.
 */
public class Tag implements Parcelable {

    public static final int STATUS_ALL = -1;

    /**
     * Size passed to TagViewHelper.showTags for tags drawn at normal size.
     */
    public static final int SIZE_NORMAL = 0;

    @SerializedName("id")
    public String tagId;
    @SerializedName("name")
    public String name;
    @SerializedName("status")
    public int status;

    /**
     * Empty constructor for building a tag field by field; status then starts at 0.
     */
    public Tag() {
    }

    /**
     * Reads tagId, name and status in the same order writeToParcel writes them.
     */
    protected Tag(Parcel in) {
        tagId = in.readString();
        name = in.readString();
        status = in.readInt();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Must stay in step with Tag(Parcel). TagGroup parcels its tags through this method by way of
     * writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(name);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

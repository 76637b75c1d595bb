/*
 * Group of tags for Gson and Parcel transport. The "taglist" key maps to tagList, and parcelling
 * passes each tag to Tag's own CREATOR and writeToParcel.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named group of tags, as tag/list returns them.
 */
public class TagGroup implements Parcelable {
    @SerializedName("id")
    public String groupId;
    @SerializedName("name")
    public String name;
    @SerializedName("taglist")
    public List<Tag> tagList;

    public TagGroup() {
    }

    protected TagGroup(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        // Each Tag is rebuilt through Tag.CREATOR. A null list written by writeTypedList comes
        // back as null, not as an empty list.
        tagList = in.createTypedArrayList(Tag.CREATOR);
    }

    public static final Creator<TagGroup> CREATOR = new Creator<TagGroup>() {
        @Override
        public TagGroup createFromParcel(Parcel in) {
            return new TagGroup(in);
        }

        @Override
        public TagGroup[] newArray(int size) {
            return new TagGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        // Written last, matching the constructor, which reads the list after groupId and name.
        dest.writeTypedList(tagList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries a category id, a flag, an optional remark and an optional list of image strings, and
 * moves them either through an Android Parcel or into a Gson JsonObject. The parcel constructor
 * and writeToParcel must keep one field order, and CREATOR is what Android calls to rebuild
 * instances from a parcel.
 */
package com.brarara.qianji.asset.diff;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiffParams implements Parcelable {
    /**
     * Starts at -1 through the no-arg constructor, which the parcel constructor also runs before
     * overwriting the value with the one read.
     */
    public long cateId;
    public ArrayList<String> images;
    public String remark;
    public int billFlag = 0;
    /**
     * Android looks up this public static field by the exact name CREATOR when it unparcels a
     * DiffParams.
     */
    public static final DiffParamsCreator CREATOR = new DiffParamsCreator(null);

    public static final class DiffParamsCreator implements Parcelable.Creator<DiffParams> {
        public DiffParamsCreator() {
        }

        public DiffParamsCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public DiffParams createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new DiffParams(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public DiffParams[] newArray(int size) {
            return new DiffParams[size];
        }
    }

    public DiffParams() {
        this.cateId = -1L;
    }

    /**
     * Reads in the same order writeToParcel writes: long, int, string, string list. Swapping any
     * two reads shifts every later field. A null images list that was written comes back as null.
     */
    public DiffParams(Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        this.cateId = parcel.readLong();
        this.billFlag = parcel.readInt();
        this.remark = parcel.readString();
        this.images = parcel.createStringArrayList();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public final int getBillFlag() {
        return this.billFlag;
    }

    public final long getCateId() {
        return this.cateId;
    }

    public final ArrayList<String> getImages() {
        return this.images;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setBillFlag(int billFlag) {
        this.billFlag = billFlag;
    }

    public final void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public final void setImages(ArrayList<String> arrayList) {
        this.images = arrayList;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * cateid and billflag are always present. remark is added only when it is non-null and
     * non-empty, and images only when the list has at least one entry. Example: cateId 5, billFlag
     * 0, remark "" and images ["a"] give {"cateid":5,"billflag":0,"images":["a"]}.
     */
    public final JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cateid", Long.valueOf(this.cateId));
        jsonObject.addProperty("billflag", Integer.valueOf(this.billFlag));
        if (!TextUtils.isEmpty(this.remark)) {
            jsonObject.addProperty("remark", this.remark);
        }
        ArrayList<String> arrayList = this.images;
        if (!(arrayList == null || arrayList.isEmpty())) {
            JsonArray jsonArray = new JsonArray();
            ArrayList<String> arrayList2 = this.images;
            // The list was just checked to be non-null and non-empty. This throws if images is
            // null at this point.
            Intrinsics.checkNotNull(arrayList2);
            Iterator<String> it = arrayList2.iterator();
            while (it.hasNext()) {
                jsonArray.add(it.next());
            }
            jsonObject.add("images", jsonArray);
        }
        return jsonObject;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeLong(this.cateId);
        parcel.writeInt(this.billFlag);
        parcel.writeString(this.remark);
        parcel.writeStringList(this.images);
    }
}

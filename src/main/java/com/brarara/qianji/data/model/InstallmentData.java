/*
 * Holds the extra details of an installment: a category and its id, a remark, images and two type
 * strings. Gson uses the field names given in the annotations, and the object travels between
 * Android components as a Parcelable. setCategory keeps cateId in step with category, while
 * setCateId changes only the id.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InstallmentData implements Parcelable {

    @SerializedName("cateid")
    private long cateId;
    @SerializedName("remark")
    private String remark;
    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("asset")
    public String asset;

    /**
     * "ave" and "first" are defaults only for objects built by the no-arg constructor. The Parcel
     * constructor replaces them with whatever was written, including null.
     */
    @SerializedName("feetype")
    private String feetype = "ave";
    @SerializedName("lefttype")
    private String lefttype = "first";

    @SerializedName("category")
    private Category category;

    public InstallmentData() {
    }

    public long getCateId() {
        return cateId;
    }

    public Category getCategory() {
        return category;
    }

    public String getFeetype() {
        return feetype;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getLefttype() {
        return lefttype;
    }

    public String getRemark() {
        return remark;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public void setCategory(Category category) {
        this.category = category;
        // A null category sets cateId to -1 instead of keeping the previous id.
        this.cateId = category != null ? category.getId() : -1;
    }

    public void setFeetype(String keeptype) {
        this.feetype = keeptype;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setLefttype(String lefttype) {
        this.lefttype = lefttype;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. The public asset field is
     * written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null images list is written so that createStringArrayList reads it back as null, and a
        // null category likewise comes back as null.
        dest.writeLong(this.cateId);
        dest.writeString(this.remark);
        dest.writeStringList(this.images);
        dest.writeString(this.feetype);
        dest.writeString(this.lefttype);
        dest.writeParcelable(this.category, flags);
        dest.writeString(this.asset);
    }

    protected InstallmentData(Parcel in) {
        this.cateId = in.readLong();
        this.remark = in.readString();
        this.images = in.createStringArrayList();
        this.feetype = in.readString();
        this.lefttype = in.readString();
        // Category is rebuilt with its own class loader, from the class that writeParcelable
        // recorded, so Category must stay Parcelable.
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.asset = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild InstallmentData objects
     * from a Parcel.
     */
    public static final Creator<InstallmentData> CREATOR = new Creator<InstallmentData>() {
        @Override
        public InstallmentData createFromParcel(Parcel source) {
            return new InstallmentData(source);
        }

        @Override
        public InstallmentData[] newArray(int size) {
            return new InstallmentData[size];
        }
    };
}

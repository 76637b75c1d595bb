/*
 * Holds the configuration of one repeating bookkeeping task, from its start, end and repeat rule
 * to the category, assets, book, amount, fee, remark and images it applies. Gson fills it from the
 * JSON keys given by @SerializedName, RepeatTaskDao keeps it in its DATA column through a
 * converter, and the Parcelable methods let Android components pass it around. The JSON and Parcel
 * forms are defined independently, so a new field has to be added to the annotations and to both
 * parcel methods.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RepeatTaskData implements Parcelable {

    /**
     * 开始时间.
     */
    @SerializedName("start")
    private String startDate;

    /**
     * 结束时间.
     */
    @SerializedName("end")
    private RepeatEnd end;

    /**
     * 周期配置.
     */
    @SerializedName("repeat")
    private RepeatConfig repeat;

    /**
     * 分类id.
     */
    @SerializedName("cateid")
    private long cateId;

    /**
     * 流出资产.
     */
    @SerializedName("fromid")
    private long fromAssetId = -1;

    /**
     * 流入资产id.
     */
    @SerializedName("targetid")
    private long targetAssetId = -1;

    /**
     * 备注.
     */
    @SerializedName("remark")
    private String remark;

    /**
     * 图片.
     */
    @SerializedName("images")
    private ArrayList<String> images;

    /**
     * 账本id.
     */
    @SerializedName("bookid")
    private long bookId = -1;

    /**
     * 金额.
     */
    @SerializedName("money")
    private double money;

    /**
     * 手续费.
     */
    @SerializedName("fee")
    private double fee;

    /**
     * 时间.
     */
    @SerializedName("time")
    private String time;

    /**
     * 分类.
     */
    @SerializedName("category")
    private Category category;


    /**
     * Gson uses this no-arg constructor when present, so fromAssetId, targetAssetId and bookId
     * stay at -1 when the JSON omits their keys, while cateId, money and fee fall back to 0.
     */
    public RepeatTaskData() {
    }

    public long getBookId() {
        return bookId;
    }

    public long getCateId() {
        return cateId;
    }

    public Category getCategory() {
        return category;
    }

    public RepeatEnd getEnd() {
        return end;
    }

    public double getFee() {
        return fee;
    }

    public long getFromAssetId() {
        return fromAssetId;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public double getMoney() {
        return money;
    }

    public String getRemark() {
        return remark;
    }

    public RepeatConfig getRepeat() {
        return repeat;
    }

    public String getStartDate() {
        return startDate;
    }

    public long getTargetAssetId() {
        return targetAssetId;
    }

    public String getTime() {
        return time;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setEnd(RepeatEnd end) {
        this.end = end;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setFromAssetId(long fromAssetId) {
        this.fromAssetId = fromAssetId;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeat(RepeatConfig repeat) {
        this.repeat = repeat;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTargetAssetId(long targetAssetId) {
        this.targetAssetId = targetAssetId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout; the Parcel constructor reads the same thirteen
        // values in the same order, and any mismatch shifts every later read.
        dest.writeString(this.startDate);
        // writeParcelable records the class with each nested object so readParcelable can rebuild
        // it with the matching class loader; a null end, repeat or category is read back as null.
        dest.writeParcelable(this.end, flags);
        dest.writeParcelable(this.repeat, flags);
        dest.writeLong(this.cateId);
        dest.writeLong(this.fromAssetId);
        dest.writeLong(this.targetAssetId);
        dest.writeString(this.remark);
        // Paired with createStringArrayList in the constructor, which yields a fresh ArrayList for
        // images.
        dest.writeStringList(this.images);
        dest.writeLong(this.bookId);
        dest.writeDouble(this.money);
        dest.writeDouble(this.fee);
        dest.writeString(this.time);
        dest.writeParcelable(this.category, flags);
    }

    protected RepeatTaskData(Parcel in) {
        this.startDate = in.readString();
        this.end = in.readParcelable(RepeatEnd.class.getClassLoader());
        this.repeat = in.readParcelable(RepeatConfig.class.getClassLoader());
        this.cateId = in.readLong();
        this.fromAssetId = in.readLong();
        this.targetAssetId = in.readLong();
        this.remark = in.readString();
        this.images = in.createStringArrayList();
        this.bookId = in.readLong();
        this.money = in.readDouble();
        this.fee = in.readDouble();
        this.time = in.readString();
        this.category = in.readParcelable(Category.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild parcelled instances; newArray only allocates
     * an empty typed array.
     */
    public static final Creator<RepeatTaskData> CREATOR = new Creator<RepeatTaskData>() {
        @Override
        public RepeatTaskData createFromParcel(Parcel source) {
            return new RepeatTaskData(source);
        }

        @Override
        public RepeatTaskData[] newArray(int size) {
            return new RepeatTaskData[size];
        }
    };
}

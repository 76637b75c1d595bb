/*
 * Represents a card record with a number, a type, a bank, an owner and a remark. It appears in
 * three forms: Gson JSON with its own field names, an Android Parcel, and the hand-built object
 * from toSubmitJson. Type codes index into the card_type_items string array read by getTypeName.
 * Two ids are kept: _id, which has no JSON name and is not parceled, and id, which goes into JSON
 * and parcels.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.vendor.FunctionUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 卡片
 */

public class Card implements Parcelable {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CREDIT_CARD = 1;// 信用卡
    public static final int TYPE_BANK_BOOK = 2;// 存折
    public static final int TYPE_BOND = 3;// 债券

    /**
     * Read from resources once, when the class is first loaded, and shared by every instance.
     */
    public static CharSequence[] type_items = FunctionUtils.getResources().getStringArray(R.array.card_type_items);

    public static CharSequence getTypeName(@Type int type) {
        // A type at or past the array's end yields an empty string; type 1 returns the array's
        // second entry.
        return type >= type_items.length ? "" : type_items[type];
    }

    private Long _id;

    @SerializedName("id")
    private int id;
    @SerializedName("userid")
    private String userid;
    @SerializedName("cardno")
    private String cardno;

    //卡片类型
    @Type
    @SerializedName("type")
    private int type = TYPE_NORMAL;

    @SerializedName("bank")
    private String bank;
    @SerializedName("owner")
    private String owner;
    @SerializedName("remark")
    private String remark;

    @SerializedName("createtime")
    private long createTimeInSec;

    public Card() {
    }

    public Card(Long _id, int id, String userid,
                String cardno, int type, String bank, String owner, String remark, long createTimeInSec) {
        this._id = _id;
        this.id = id;
        this.userid = userid;
        this.cardno = cardno;
        this.type = type;
        this.bank = bank;
        this.owner = owner;
        this.remark = remark;
        this.createTimeInSec = createTimeInSec;
    }

    /**
     * Copies only cardno, type, bank, owner and remark; _id, id, userid and createTimeInSec stay
     * as they were.
     */
    public void copy(Card other) {
        cardno = other.cardno;
        type = other.type;
        bank = other.bank;
        owner = other.owner;
        remark = other.remark;
    }

    public String getBank() {
        return bank;
    }

    public String getCardno() {
        return cardno;
    }

    public long getCreateTimeInSec() {
        return createTimeInSec;
    }

    public int getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getRemark() {
        return remark;
    }

    @Type
    public int getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public Long get_id() {
        return _id;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCreateTimeInSec(long createTimeInSec) {
        this.createTimeInSec = createTimeInSec;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public JsonObject toSubmitJson() {
        // Gson writes a JSON null for a null string here. userid, _id and the creation time are
        // left out.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("cardno", cardno);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("bank", bank);
        jsonObject.addProperty("owner", owner);
        jsonObject.addProperty("remark", remark);
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in Card(Parcel). _id is not written, so a card
        // rebuilt from a parcel has a null _id.
        dest.writeInt(this.id);
        dest.writeString(this.userid);
        dest.writeString(this.cardno);
        dest.writeInt(this.type);
        dest.writeString(this.bank);
        dest.writeString(this.owner);
        dest.writeString(this.remark);
        dest.writeLong(this.createTimeInSec);
    }

    protected Card(Parcel in) {
        this.id = in.readInt();
        this.userid = in.readString();
        this.cardno = in.readString();
        //noinspection WrongConstant
        this.type = in.readInt();
        this.bank = in.readString();
        this.owner = in.readString();
        this.remark = in.readString();
        this.createTimeInSec = in.readLong();
    }

    /**
     * Parcelable needs this to rebuild single cards and arrays of cards from a parcel.
     */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}

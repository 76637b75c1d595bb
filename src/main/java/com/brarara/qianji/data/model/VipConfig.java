/*
 * Server response describing VIP purchase options: the current user, the purchasable items and
 * plan types, a gift promotion and flags that switch payment channels and other options on or off.
 * Gson fills it from the annotated keys and the Parcelable methods carry it between Android
 * components.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipConfig implements Parcelable {

    @SerializedName("userinfo")
    public User user;

    @SerializedName("items")
    public List<VipItem> vipItems;

    @SerializedName("types")
    public List<VipType> vipTypes;

    @SerializedName("vip_gift")
    public VipGift gift;

    @SerializedName("enable_alipay")
    public boolean enableAlipay;
    @SerializedName("enable_weixin")
    public boolean enableWeiXin;
    @SerializedName("enable_google")
    public boolean enableGoogle;
    @SerializedName("enable_code")
    public boolean enableCode;
    @SerializedName("enable_address")
    public boolean enableAddress;

    /**
     * Reads in writeToParcel order; the typed lists are rebuilt with the element CREATORs, so
     * VipItem and VipType must stay Parcelable.
     */
    protected VipConfig(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.vipItems = in.createTypedArrayList(VipItem.CREATOR);
        this.vipTypes = in.createTypedArrayList(VipType.CREATOR);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.enableAlipay = in.readByte() != 0;
        this.enableWeiXin = in.readByte() != 0;
        this.enableGoogle = in.readByte() != 0;
        this.enableCode = in.readByte() != 0;
        this.enableAddress = in.readByte() != 0;
    }

    public static final Creator<VipConfig> CREATOR = new Creator<VipConfig>() {
        @Override
        public VipConfig createFromParcel(Parcel source) {
            return new VipConfig(source);
        }

        @Override
        public VipConfig[] newArray(int size) {
            return new VipConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.vipItems);
        dest.writeTypedList(this.vipTypes);
        dest.writeByte(this.enableAlipay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableWeiXin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableGoogle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableCode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableAddress ? (byte) 1 : (byte) 0);
    }
}

/*
 * One purchasable VIP plan with id, type code, price, name, description and a default flag, parsed
 * by Gson and passed as a Parcelable.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VipType implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private int type = -1;

    private float money;

    @SerializedName("name")
    private String name;

    @SerializedName("desc")
    private String desc;

    /**
     * default : 0否 1是
     */
    @SerializedName("default")
    private int defaultIndex;

    /**
     * Reads the six values in the exact order writeToParcel writes them.
     */
    protected VipType(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.money = in.readFloat();
        this.name = in.readString();
        this.desc = in.readString();
        this.defaultIndex = in.readInt();
    }

    public static final Creator<VipType> CREATOR = new Creator<VipType>() {
        @Override
        public VipType createFromParcel(Parcel source) {
            return new VipType(source);
        }

        @Override
        public VipType[] newArray(int size) {
            return new VipType[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public float getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isDefault() {
        // The JSON default key holds 0 or 1; only 1 counts as default, so any other value gives
        // false.
        return defaultIndex == 1;
    }

    public boolean isGoogleInApp() {
        // A plan counts as a Google in-app purchase exactly when its type equals VTYPE_SUPER
        // (100).
        return type == User.VTYPE_SUPER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeFloat(this.money);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeInt(this.defaultIndex);
    }
}

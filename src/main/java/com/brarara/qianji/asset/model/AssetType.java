/*
 * Describes an account kind as a broad type and a finer stype, plus icon, name and color strings.
 * These are read from JSON through Gson keys and passed between Android components as a Parcel.
 * Static helpers map a type to its localized name and build the types used to add a debt or a
 * loan.
 */
package com.brarara.qianji.asset.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.vendor.FunctionUtils;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.R;

/**
 * 账户类型
 */
public class AssetType implements Parcelable {

    /**
     * In the pairs this class builds or checks, the stype's tens digit equals its type: 22 with 2,
     * and 51 and 52 with 5.
     */
    public static final int SType_Money_Card = 12;
    public static final int SType_Money_Alipay = 13;
    public static final int SType_Money_WeiXin = 14;

    public static final int SType_HuaBei = 22;

    public static final int SType_Debt = 51;
    public static final int SType_Loan = 52;
    public static final int SType_Debt_Wrapper = 61;
    public static final int SType_Loan_Wrapper = 62;

    public static final int Type_Money = 1;
    public static final int Type_Credit = 2;
    public static final int Type_Recharge = 3;
    public static final int Type_Invest = 4;
    public static final int Type_DebtLoan = 5;
    public static final int Type_DebtLoan_Wrapper = 6;

    @SerializedName("icon")
    public String icon;
    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;
    @SerializedName("stype")
    public int stype;

    /**
     * The JSON key is c, not color.
     */
    @SerializedName("c")
    public String color;

    /**
     * Reads fields in the order writeToParcel writes them (icon, name, type, stype, color); a
     * change on one side needs the same change on the other.
     */
    protected AssetType(Parcel in) {
        icon = in.readString();
        name = in.readString();
        type = in.readInt();
        stype = in.readInt();
        color = in.readString();
    }

    public static final Creator<AssetType> CREATOR = new Creator<AssetType>() {
        @Override
        public AssetType createFromParcel(Parcel in) {
            return new AssetType(in);
        }

        @Override
        public AssetType[] newArray(int size) {
            return new AssetType[size];
        }
    };

    /**
     * Any id outside 1 to 6, such as 0 or 7, falls back to the generic other name.
     */
    public static String getAssetTypeName(int typeid) {
        switch (typeid) {
            case Type_Money:
                return FunctionUtils.getString(R.string.asset_type_money);
            case Type_Credit:
                return FunctionUtils.getString(R.string.asset_type_credit);
            case Type_Recharge:
                return FunctionUtils.getString(R.string.asset_type_recharge);
            case Type_Invest:
                return FunctionUtils.getString(R.string.asset_type_invest);
            case Type_DebtLoan:
                return FunctionUtils.getString(R.string.asset_type_debtloan);
            case Type_DebtLoan_Wrapper:
                return FunctionUtils.getString(R.string.asset_type_debtloan_sum);
            default:
                return FunctionUtils.getString(R.string.asset_type_other);
        }
    }

    public static boolean needBank(int stype) {
        // True only for SType_Money_Card and for stype 21.
        return stype == SType_Money_Card || stype == 21;
    }

    /**
     * Both creators leave icon, name and color null.
     */
    public static AssetType createForAddDebt() {
        return new AssetType(Type_DebtLoan, SType_Debt);
    }

    public static AssetType createForAddLoan() {
        return new AssetType(Type_DebtLoan, SType_Loan);
    }

    public AssetType() {
    }

    public AssetType(int type, int stype) {
        this.type = type;
        this.stype = stype;
    }

    public boolean isHuaBei() {
        // Needs both codes; stype 22 under any other type does not count.
        return type == Type_Credit && stype == SType_HuaBei;
    }

    public boolean isCredit() {
        return type == Type_Credit;
    }

    public boolean needBank() {
        return needBank(stype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(stype);
        dest.writeString(color);
    }
}

/*
 * Currency record holding a symbol, display name and sign, a kind (fiat or crypto), a selection
 * flag, and a base price with its price time. It is filled from JSON through Gson's SerializedName
 * keys, from database rows through the positional constructor that CurrencyDao calls, or from a
 * Parcel. The selection flag is kept as an int, 1 for selected and -1 for not, and isSelected and
 * setSelected translate it to and from a boolean. writeToParcel and the Parcel constructor must
 * read and write fields in the same order.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.ui.dialog.ArithUtils;

public class Currency implements Parcelable {

    /**
     * Values stored in type: 2 for crypto, 1 for fiat.
     */
    public static final int TYPE_Crypto = 2;
    public static final int TYPE_Fiat = 1;
    /**
     * Parcelable factory that Android uses to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
    @SerializedName("baseprice")
    public double basePrice;
    @SerializedName("logo")
    public String logo;
    @SerializedName("name")
    public String name;
    @SerializedName("pricetime")
    public long priceTimeInSec;//秒
    @SerializedName("sign")
    public String sign;//本国货币符号
    @SerializedName("symbol")
    public String symbol;
    @SerializedName("type")
    public int type;
    @SerializedName("iscommon")
    private int isCommon; // 1:选中 -1:未选

    /**
     * Reads fields in exactly the order writeToParcel writes them: symbol, name, sign, isCommon,
     * type, basePrice, logo.
     */
    public Currency(Parcel in) {
        this.symbol = in.readString();
        this.name = in.readString();
        this.sign = in.readString();
        this.isCommon = in.readInt();
        this.type = in.readInt();
        this.basePrice = in.readDouble();
        this.logo = in.readString();
    }

    /**
     * Parameter order matches the column order CurrencyDao.readEntity passes in, from symbol at
     * column 0 to logo at column 7.
     */
    public Currency(String symbol, String name, String sign, int isCommon, int type, double basePrice,
            long priceTimeInSec, String logo) {
        this.symbol = symbol;
        this.name = name;
        this.sign = sign;
        this.isCommon = isCommon;
        this.type = type;
        this.basePrice = basePrice;
        this.priceTimeInSec = priceTimeInSec;
        this.logo = logo;
    }

    /**
     * Leaves all fields at Java defaults; isCommon starts at 0, which isSelected treats as not
     * selected.
     */
    public Currency() {
    }

    /**
     * Passes source and target to ArithUtils.divide in that order; CurrencyExtra calls this with
     * the bill rate and the target rate.
     */
    public static double convertRate(double source, double target) {
        return ArithUtils.divide(source, target);
    }

    public int describeContents() {
        return 0;
    }

    public double getBasePrice() {
        return this.basePrice;
    }

    public int getIsCommon() {
        return this.isCommon;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public long getPriceTimeInSec() {
        return this.priceTimeInSec;
    }

    public String getSign() {
        return this.sign;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSelected() {
        // Only the value 1 counts as selected; -1 and 0 both read as false.
        return this.isCommon == 1;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setIsCommon(int isCommon) {
        this.isCommon = isCommon;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceTimeInSec(long priceTimeInSec) {
        this.priceTimeInSec = priceTimeInSec;
    }

    public void setSelected(boolean selected) {
        // Deselecting writes -1 rather than 0, following the -1 convention noted on isCommon.
        this.isCommon = selected ? 1 : -1;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "symbol='" + symbol + '\'' +
                ", name='" + name + '\'' +
                ", sign='" + sign + '\'' +
                ", isCommon=" + isCommon +
                ", type=" + type +
                ", basePrice=" + basePrice +
                ", priceTime=" + priceTimeInSec +
                ", logo='" + logo + '\'' +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeString(this.sign);
        dest.writeInt(this.isCommon);
        dest.writeInt(this.type);
        dest.writeDouble(this.basePrice);
        dest.writeString(this.logo);
    }
}

/*
 * Records how a bill amount converts across three currencies: the source currency it was entered
 * in, the settlement currency of the owning asset as target, and a base currency. It uses Gson's
 * short keys and supports Parcel. buildCurrencyIncomeSpend and buildTransferCurrency derive the
 * target and base values from the entered amount, a fee and per-currency rates, and return null
 * when no conversion is built. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.ui.dialog.ArithUtils;

public class CurrencyExtra implements Parcelable {

    public static final Creator<CurrencyExtra> CREATOR = new Creator<CurrencyExtra>() {
        public CurrencyExtra createFromParcel(Parcel source) {
            return new CurrencyExtra(source);
        }

        public CurrencyExtra[] newArray(int size) {
            return new CurrencyExtra[size];
        }
    };
    @SerializedName("bs")
    public String baseSymbol;//base

    @SerializedName("bv")
    public double baseValue;//兑换base的值

    @SerializedName("ss")
    public String srcSymbol;//资产: USDT
    @SerializedName("sv")
    public double srcValue;//金额

    @SerializedName("ts")
    public String targetSymbol;//账单归属资产的结算币种: CAD
    @SerializedName("tv")
    public double targetValue;//兑换目标资产的值

    public CurrencyExtra() {
        // Sets baseValue to 0 explicitly; the other fields keep Java defaults.
        baseValue = 0;
    }

    public CurrencyExtra(String srcSymbol, double srcValue, String targetSymbol, double targetValue, String baseSymbol, double baseValue) {
        this.srcSymbol = srcSymbol;
        this.srcValue = srcValue;
        this.targetSymbol = targetSymbol;
        this.targetValue = targetValue;
        this.baseSymbol = baseSymbol;
        this.baseValue = baseValue;
    }

    public CurrencyExtra(Parcel in) {
        // This 0 is overwritten at the end by the parceled value.
        baseValue = 0;
        this.srcSymbol = in.readString();
        this.srcValue = in.readDouble();
        this.targetSymbol = in.readString();
        this.targetValue = in.readDouble();
        this.baseSymbol = in.readString();
        this.baseValue = in.readDouble();
    }

    public static CurrencyExtra buildCurrencyIncomeSpend(String billSymbol, double billRate, String targetSymbol, double targetRate, String baseCurrency, double enterValue, double fee) {
        // No extra is built when the bill is already in the base currency, even if a target symbol
        // is given.
        if (TextUtils.equals(billSymbol, baseCurrency)) return null;

        CurrencyExtra extra = new CurrencyExtra();
        extra.srcSymbol = billSymbol;
        // srcValue keeps the amount as entered; only the derived values use the fee-adjusted
        // amount.
        extra.srcValue = enterValue;

        // Only a negative fee changes the amount here, by its absolute value; for example,
        // enterValue 100 with fee -2 calls subtract(100, 2), and both conversions start from that
        // result. A positive fee is ignored.
        if (fee < 0) {//eg: 支出:  100  tariff:-2
            enterValue = ArithUtils.subtract(enterValue, Math.abs(fee));
        }

        if (!TextUtils.isEmpty(targetSymbol)) {
            // targetValue is the adjusted amount multiplied by Currency.convertRate(billRate,
            // targetRate).
            double rate = Currency.convertRate(billRate, targetRate);
            extra.targetSymbol = targetSymbol;
            extra.targetValue = ArithUtils.multiply(enterValue, rate);
        }

        extra.baseSymbol = baseCurrency;
        // The base value multiplies the adjusted amount by billRate as-is, with no target rate
        // involved.
        extra.baseValue = ArithUtils.multiply(enterValue, billRate);

        return extra;
    }

    public static CurrencyExtra buildTransferCurrency(String billSymbol, double billRate, String targetSymbol, double targetRate,
                                                      String baseCurrency, double enterValue, double fee) {
        // Returns null only when both the source and the target are already in the base currency;
        // otherwise an extra is built, even for a transfer between two equal non-base currencies.
        if (TextUtils.equals(billSymbol, baseCurrency)
                && TextUtils.equals(targetSymbol, baseCurrency)) {
            return null;
        }

        CurrencyExtra extra = new CurrencyExtra();
        extra.srcSymbol = billSymbol;
        extra.srcValue = enterValue;

        // targetSymbol is set even when null or empty, unlike on the income and spend path.
        extra.targetSymbol = targetSymbol;
        double rate = Currency.convertRate(billRate, targetRate);

        double targetValue = enterValue;
        // A positive fee is taken off what reaches the target; for example, 100 with fee 20
        // converts subtract(100, 20). Negative fees are ignored on this path.
        if (fee > 0) {//eg:转账 tariff:20 手续费
            targetValue = ArithUtils.subtract(enterValue, fee);
        }

        extra.targetValue = ArithUtils.multiply(targetValue, rate);

        extra.baseSymbol = baseCurrency;

        // The base value uses the full entered amount, fee included, and plain double math rather
        // than ArithUtils.
        extra.baseValue = (enterValue * billRate);

        return extra;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CurrencyExtra{" +
                "srcSymbol='" + srcSymbol + '\'' +
                ", srcValue=" + srcValue +
                ", targetSymbol='" + targetSymbol + '\'' +
                ", targetValue=" + targetValue +
                ", baseSymbol='" + baseSymbol + '\'' +
                ", baseValue=" + baseValue +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.srcSymbol);
        dest.writeDouble(this.srcValue);
        dest.writeString(this.targetSymbol);
        dest.writeDouble(this.targetValue);
        dest.writeString(this.baseSymbol);
        dest.writeDouble(this.baseValue);
    }
}

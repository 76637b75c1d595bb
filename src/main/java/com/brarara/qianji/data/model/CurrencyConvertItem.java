/*
 * One entry of a conversion list: a currency symbol, its price and an update time, mapped from
 * JSON by Gson.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

public class CurrencyConvertItem {
    @SerializedName("price")
    public double price;

    @SerializedName("symbol")
    public String symbol;

    @SerializedName("updatetime")
    public long updateTime;
}

/*
 * A Gson-mapped channel with id, name and icon; its two checks classify it by id alone.
 */
package com.brarara.qianji.channel.model;

import com.google.gson.annotations.SerializedName;

/**
 * 渠道
 */
public class PayChannel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAlipay() {
        // True only for id 66; the name and icon are not consulted.
        return id == 66;
    }

    public boolean isWeiXin() {
        // True only for id 102, so at most one of the two checks holds for any channel.
        return id == 102;
    }

}

/*
 * Holds one bank's name, icon, color and sort, with Gson names that match the fields.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bank offered when choosing a card or credit account; kept in the "banks" table by BankDao
 * and read from asset/banklist with Gson.
 */
public class Bank {
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("color")
    public String color;
    /**
     * sort is kept as a string and, unlike the other fields, is reached only through its
     * accessors.
     */
    @SerializedName("sort")
    private String sort;

    public Bank() {
    }

    public Bank(String name, String icon, String color, String sort) {
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}

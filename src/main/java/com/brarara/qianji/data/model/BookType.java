/*
 * Describes one kind of book as read by Gson: its type number, name, description and cover.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

public class BookType {

    @SerializedName("desc")
    public String desc;

    @SerializedName("cover")
    public String cover;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public int type;

}

/*
 * Pairs a JSON name with a nested AssetType, both filled by Gson.
 */
package com.brarara.qianji.asset.model;

import com.google.gson.annotations.SerializedName;

public class AssetTypeEntry {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public AssetType type;
}

/*
 * Holds an FAQ entry that Gson reads from JSON and that can be passed between Android components
 * as a Parcelable. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** FAQ 问题项。 */
data class FaqItem(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("answer") val answer: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("keywords") val keywords: String? = null,
    @SerializedName("platforms") val platforms: List<String>? = null,
    @SerializedName("sortOrder") val sortOrder: Int = 0
) : Parcelable {
    /**
     * A null id or title read from the parcel becomes an empty string, while the nullable fields
     * stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(answer)
        dest.writeString(url)
        dest.writeString(keywords)
        // Pairs with createStringArrayList on the read side, so a null platforms list comes back
        // as null.
        dest.writeStringList(platforms)
        dest.writeInt(sortOrder)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FaqItem> {
            override fun createFromParcel(parcel: Parcel): FaqItem = FaqItem(parcel)
            override fun newArray(size: Int): Array<FaqItem?> = arrayOfNulls(size)
        }
    }
}

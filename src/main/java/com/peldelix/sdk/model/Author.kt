package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Author Model
 */
data class Author(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("username")
    val username: String?,
    
    @SerializedName("avatar")
    val avatar: String?,
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(username)
        dest.writeString(avatar)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Author> {
            override fun createFromParcel(parcel: Parcel): Author = Author(parcel)
            override fun newArray(size: Int): Array<Author?> = arrayOfNulls(size)
        }
    }
}

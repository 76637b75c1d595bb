/*
 * Gives the wire names of the feedback service's enums and the admin mark of a feedback item. Gson
 * reads and writes each constant under its @SerializedName string, so ERROR travels as "error".
 * FeedbackMark keeps the raw server integer, shows only a yes/no view of it, and carries the raw
 * value through a Parcel.
 */
package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class FeedbackType {
    @SerializedName("advice") ADVICE,
    @SerializedName("error") ERROR,
    @SerializedName("ask") ASK,
    @SerializedName("help") HELP,
    @SerializedName("other") OTHER
}

enum class FeedbackStatus {
    @SerializedName("pending") PENDING,
    @SerializedName("processing") PROCESSING,
    @SerializedName("resolved") RESOLVED,
    @SerializedName("closed") CLOSED
}

enum class FileType {
    @SerializedName("img") IMG,
    @SerializedName("vid") VID,
    @SerializedName("file") FILE
}

enum class CommentSort {
    @SerializedName("created_asc") CREATED_ASC,
    @SerializedName("created_desc") CREATED_DESC
}

/** Marks on a feedback item; as in CommentMark only the value 1 counts as set. */
data class FeedbackMark(
    @SerializedName("isAdmin") private val _isAdmin: Int?
) : Parcelable {
    /**
     * True only for 1. A null, 0 or any other number reads as false.
     */
    val isAdmin: Boolean
        get() = _isAdmin == 1

    /**
     * Reads back the single value that writeToParcel wrote. readValue gives back a null as null.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as Int?)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(_isAdmin)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedbackMark> {
            override fun createFromParcel(parcel: Parcel): FeedbackMark = FeedbackMark(parcel)
            override fun newArray(size: Int): Array<FeedbackMark?> = arrayOfNulls(size)
        }
    }
}

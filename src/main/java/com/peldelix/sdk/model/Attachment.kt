package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * File Attachment Model
 */
data class Attachment(
    @SerializedName("fileName")
    val fileName: String,
    
    @SerializedName("fileUrl")
    val fileUrl: String?,
    
    @SerializedName("fileType")
    val fileType: FileType,
    
    @SerializedName("referencedId")
    val referencedId: String? = null, // ID of the referenced item
    
    @SerializedName("referencedFeedback")
    val referencedFeedback: Feedback? = null, // Referenced feedback
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        FileType.valueOf(parcel.readString() ?: FileType.IMG.name),
        parcel.readString(),
        if (parcel.readInt() == 1) Feedback(parcel) else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(fileUrl)
        dest.writeString(fileType.name)
        dest.writeString(referencedId)
        // A flag tells whether the referenced feedback follows inline.
        if (referencedFeedback == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            referencedFeedback.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Attachment> {
            override fun createFromParcel(parcel: Parcel): Attachment = Attachment(parcel)
            override fun newArray(size: Int): Array<Attachment?> = arrayOfNulls(size)
        }
    }
}

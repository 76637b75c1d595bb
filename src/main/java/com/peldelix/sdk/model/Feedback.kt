/*
 * Maps a feedback entry from JSON through Gson's SerializedName keys and lets it travel between
 * Android components as a Parcelable. writeToParcel flattens the fields in one fixed order, and
 * the Parcel constructor reads them back in that same order. Author, ClientInfo and FeedbackMark
 * write and read their own fields inline at their positions.
 */
package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.device.vendor.DateUtils
import java.util.Calendar

data class Feedback(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("content")
    val content: String,
    
    @SerializedName("status")
    val status: FeedbackStatus,
    
    @SerializedName("type")
    val type: FeedbackType?,
    
    @SerializedName("author")
    val author: Author,
    
    @SerializedName("pinned")
    val isPinned: Boolean = false,
    
    @SerializedName("readCount")
    val readCount: Int = 0,
    
    @SerializedName("commentCount")
    val commentCount: Int = 0,
    
    @SerializedName("likeCount")
    val likeCount: Int = 0,
    
    @SerializedName("liked")
    val isLiked: Boolean = false,
    
    @SerializedName("allowComment")
    val allowComment: Boolean = true,
    
    @SerializedName("createdAt")
    val createdAt: String,
    
    @SerializedName("updatedAt")
    val updatedAt: String,
    
    @SerializedName("clientInfo")
    val clientInfo: ClientInfo?,
    
    @SerializedName("customInfo")
    val customInfo: Map<String, Any>?,
    
    @SerializedName("mark")
    val mark: FeedbackMark?,
    
    @SerializedName("attachments")
    val attachments: List<Attachment>?
) : Parcelable {

    /**
     * Mirrors writeToParcel read for read, so any change to the field order must be made in both
     * places. Null strings become empty, and a null status becomes PENDING. A status or type name
     * that matches no enum constant makes valueOf throw. A flag counts as true only when it is
     * exactly 1.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        FeedbackStatus.valueOf(parcel.readString() ?: FeedbackStatus.PENDING.name),
        parcel.readString()?.let { FeedbackType.valueOf(it) },
        Author(parcel),
        parcel.readInt() == 1,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        if (parcel.readInt() == 1) ClientInfo(parcel) else null,
        parcel.readHashMap(Feedback::class.java.classLoader) as Map<String, Any>?,
        if (parcel.readInt() == 1) FeedbackMark(parcel) else null,
        parcel.createTypedArrayList(Attachment.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(status.name)
        // A null type is written as a null string, which the reader turns back into a null type.
        dest.writeString(type?.name)
        author.writeToParcel(dest, flags)
        dest.writeInt(if (isPinned) 1 else 0)
        dest.writeInt(readCount)
        dest.writeInt(commentCount)
        dest.writeInt(likeCount)
        dest.writeInt(if (isLiked) 1 else 0)
        dest.writeInt(if (allowComment) 1 else 0)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        // Nullable objects are preceded by a presence flag.
        dest.writeInt(if (clientInfo == null) 0 else 1)
        clientInfo?.writeToParcel(dest, flags)
        // A null map is written with a length marker of -1, which readHashMap turns back into
        // null.
        dest.writeMap(customInfo)
        dest.writeInt(if (mark == null) 0 else 1)
        mark?.writeToParcel(dest, flags)
        // A null list is written with a count of -1, so createTypedArrayList returns null rather
        // than an empty list.
        dest.writeTypedList(attachments)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Makes CREATOR a static Java field, which is where Android looks for it when
         * unparcelling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Feedback> {
            override fun createFromParcel(parcel: Parcel): Feedback = Feedback(parcel)
            override fun newArray(size: Int): Array<Feedback?> = arrayOfNulls(size)
        }
    }

    /**
     * Because it is declared in the body, it is left out of equals, hashCode, toString and copy,
     * and every copy starts with an empty cache.
     */
    private var createdAtCalendar: Calendar? = null
    
    // Parsed once on first access; falls back to the current time when createdAt can't be parsed.
    val createdAtTime: Calendar
        get() {
            if (createdAtCalendar == null) {
                createdAtCalendar = DateUtils.parseCalendar(createdAt) ?: Calendar.getInstance()
            }
            // Every call returns the same cached Calendar, so a caller that changes it also
            // changes what later reads see. If parsing fails, the fallback holds the time of the
            // first read.
            return createdAtCalendar!!
        }
}

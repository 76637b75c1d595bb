package com.peldelix.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import app.device.vendor.DateUtils
import java.util.Calendar

/**
 * Parcelable model of one feedback item, also read from JSON by the field names given. The count
 * fields default to zero, and allowComment defaults to true.
 */
@Parcelize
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
    val customInfo: Map<String, @RawValue Any>?,
    
    @SerializedName("mark")
    val mark: FeedbackMark?,
    
    @SerializedName("attachments")
    val attachments: List<Attachment>?
) : Parcelable {

    /**
     * This is a cache derived from createdAt, so it is left out of the parcel. After unparceling
     * it starts null and is parsed again on first read.
     */
    @IgnoredOnParcel
    private var createdAtCalendar: Calendar? = null
    
    // Parsed once on first access; falls back to the current time when createdAt can't be parsed.
    val createdAtTime: Calendar
        get() {
            if (createdAtCalendar == null) {
                // A fallback to now gives an unparseable createdAt a time of first access. That
                // time then stays fixed in the cache.
                createdAtCalendar = DateUtils.parseCalendar(createdAt) ?: Calendar.getInstance()
            }
            // Non-null here because the branch above always assigns it.
            return createdAtCalendar!!
        }
}

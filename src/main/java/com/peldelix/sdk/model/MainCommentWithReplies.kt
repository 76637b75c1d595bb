/*
 * Maps a top-level comment and one page of its replies from JSON through Gson's SerializedName
 * keys. Unlike Feedback, it is not Parcelable and keeps status as a raw string.
 */
package com.peldelix.sdk.model

import com.google.gson.annotations.SerializedName
import app.device.vendor.DateUtils
import java.util.Calendar

data class MainCommentWithReplies(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("content")
    val content: String,
    
    @SerializedName("author")
    val author: Author,
    
    @SerializedName("createdAt")
    val createdAt: String,
    
    @SerializedName("mark")
    val mark: CommentMark?,
    
    @SerializedName("status")
    val status: String?,
    
    @SerializedName("clientInfo")
    val clientInfo: ClientInfo?,
    
    @SerializedName("attachments")
    val attachments: List<Attachment>?,
    
    @SerializedName("replies")
    val replies: PagedReplies,
    
    @SerializedName("pinned")
    val isPinned: Boolean = false
) {
    /**
     * Because it lives in the body, this cache is left out of equals, hashCode and copy.
     */
    private var createdAtCalendar: Calendar? = null
    
    // Parsed once on first access; falls back to the current time when createdAt can't be parsed.
    val createdAtTime: Calendar
        get() {
            if (createdAtCalendar == null) {
                createdAtCalendar = DateUtils.parseCalendar(createdAt) ?: Calendar.getInstance()
            }
            // The cached instance itself is returned, so changes a caller makes to it persist,
            // including a fallback time fixed at the first read.
            return createdAtCalendar!!
        }
}

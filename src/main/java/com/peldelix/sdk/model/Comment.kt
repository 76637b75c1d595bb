/*
 * Holds one comment as read from JSON by Gson, plus mutable pagination fields that callers fill in
 * after parsing. setMainCommentProps fills hasMoreSubComment and subCommentCount for top-level
 * comments, and setSubCommentProps fills rootCommentId and isLastSubComment for replies. The
 * creation time is parsed lazily and then cached.
 */
package com.peldelix.sdk.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import app.device.vendor.DateUtils
import java.util.Calendar

/** 评论模型。 */
data class Comment(
    @SerializedName("id") val id: String,
    @SerializedName("content") val content: String,
    @SerializedName("author") val author: Author,
    @SerializedName("parentId") val parentId: String?,
    @SerializedName("parentUserName") val parentUserName: String?,
    @SerializedName("parentUserId") val parentUserId: String?,
    @SerializedName("pinned") val isPinned: Boolean = false,
    @SerializedName("replyCount") val replyCount: Int = 0,
    @SerializedName("totalReplyCount") val totalReplyCount: Int = 0,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("clientInfo") val clientInfo: ClientInfo?,
    @SerializedName("mark") val mark: CommentMark?,
    @SerializedName("attachments") val attachments: List<Attachment>?,
    @SerializedName("status") val status: String?,
    @SerializedName("feedbackId") val feedbackId: String?,

    // Pagination related fields
    var hasMoreSubComment: Boolean,
    private var subCommentCount: Int,

    var rootCommentId: String?,
    var isLastSubComment: Boolean
) {
    /**
     * Filled on the first getCreatedAt call. It is declared outside the constructor, so equals,
     * hashCode and copy ignore it.
     */
    private var createdAtCalendar: Calendar? = null

    /** Parsed creation time, falling back to the current time when parsing fails. */
    fun getCreatedAt(): Calendar {
        if (createdAtCalendar == null) {
            // Parsing happens once. If parseCalendar returns null, the current time is cached, so
            // later calls keep returning that first fallback moment.
            createdAtCalendar = DateUtils.parseCalendar(createdAt) ?: Calendar.getInstance()
        }
        // Safe to assert non-null because the branch above always assigns a value.
        return createdAtCalendar!!
    }

    /**
     * The field is a private var, so outside code reads it here and changes it only through
     * setMainCommentProps.
     */
    fun getSubCommentCount(): Int = subCommentCount

    /**
     * True when parentId is null or zero-length.
     */
    val isMainComment: Boolean
        get() = TextUtils.isEmpty(parentId)

    /**
     * Sets both pagination values in one call for a top-level comment.
     */
    fun setMainCommentProps(hasMoreSubComment: Boolean, subCommentCount: Int) {
        this.hasMoreSubComment = hasMoreSubComment
        this.subCommentCount = subCommentCount
    }

    /**
     * Links a reply to its root comment and flags whether it is the last one shown.
     */
    fun setSubCommentProps(rootCommentId: String?, isLastSubComment: Boolean) {
        this.rootCommentId = rootCommentId
        this.isLastSubComment = isLastSubComment
    }
}

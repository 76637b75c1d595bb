/*
 * Turns integer JSON flags into booleans: only 1 means true, and null, 0 or any other value reads
 * as false.
 */
package com.peldelix.sdk.model

import com.google.gson.annotations.SerializedName

data class CommentMark(
    @SerializedName("isAdmin") private val _isAdmin: Int?,
    @SerializedName("isAdminReply") private val _isAdminReply: Int?
) {
    val isAdmin: Boolean
        get() = _isAdmin == 1

    val isAdminReply: Boolean
        get() = _isAdminReply == 1
}

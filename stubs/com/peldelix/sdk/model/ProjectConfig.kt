// Stand-in for the feedback SDK's project configuration (the SDK is not served): the limits and
// switches of a feedback project, read from the cached JSON the screens keep, or these defaults.
package com.peldelix.sdk.model

import android.content.Context
import com.google.gson.annotations.SerializedName

data class ProjectConfig(
    @SerializedName("maxAttachments") val maxAttachments: Int = 9,
    @SerializedName("maxUploadFileSize") val maxUploadFileSize: Long = 20L * 1024 * 1024,
    @SerializedName("feedbackPrompt") val feedbackPrompt: String? = null,
    @SerializedName("feedbackMaxContentLength") val feedbackMaxContentLength: Int = 2000,
    @SerializedName("feedbackAttachmentEnabled") val feedbackAttachmentEnabled: Boolean = true,
    @SerializedName("commentEnabled") val commentEnabled: Boolean = true,
    @SerializedName("guestCommentEnabled") val guestCommentEnabled: Boolean = false,
    @SerializedName("commentPrompt") val commentPrompt: String? = null,
    @SerializedName("commentMaxContentLength") val commentMaxContentLength: Int = 500,
    @SerializedName("commentAttachmentEnabled") val commentAttachmentEnabled: Boolean = true
) {
    companion object {
        @JvmStatic
        fun getDefaultConfig(context: Context): ProjectConfig = ProjectConfig()
    }
}

package com.peldelix.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * File Attachment Model
 */
@Parcelize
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
) : Parcelable

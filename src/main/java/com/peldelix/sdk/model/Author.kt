package com.peldelix.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Author Model
 */
@Parcelize
data class Author(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("username")
    val username: String?,
    
    @SerializedName("avatar")
    val avatar: String?,
) : Parcelable

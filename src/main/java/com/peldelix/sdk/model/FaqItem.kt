package com.peldelix.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** FAQ 问题项。 */
@Parcelize
data class FaqItem(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("answer") val answer: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("keywords") val keywords: String? = null,
    @SerializedName("platforms") val platforms: List<String>? = null,
    @SerializedName("sortOrder") val sortOrder: Int = 0
) : Parcelable

/*
 * Carries the FAQ list payload. hasUpdate is true whenever items is non-empty, whatever the
 * version string.
 */
package com.peldelix.sdk.model

import com.google.gson.annotations.SerializedName

/** FAQ 列表响应。 */
data class FaqListResponse(
    @SerializedName("version") val version: String,
    @SerializedName("items") val items: List<FaqItem>
) {
    val hasUpdate: Boolean get() = items.isNotEmpty()
}

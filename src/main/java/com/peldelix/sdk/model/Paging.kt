/*
 * Wrappers for the feedback service's answers: a page of items with a flag for whether more
 * follow, a page of replies, and an outcome that is either a success or an error.
 */
package com.peldelix.sdk.model

import com.google.gson.annotations.SerializedName

/** One page of a list. */
data class Page<T>(
    @SerializedName("content") val content: List<T>,
    @SerializedName("page") val page: Int = 0,
    @SerializedName("hasNext") val hasNext: Boolean = false
)

/** A page of replies under a comment. */
data class PagedReplies(
    @SerializedName("content") val content: List<Comment>,
    @SerializedName("hasNext") val hasNext: Boolean = false
)

/** Outcome of a call to the feedback service. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    /**
     * Typed as Result<Nothing>, so with out T a single Error fits any Result<T>.
     */
    data class Error(val exception: Exception) : Result<Nothing>()
}

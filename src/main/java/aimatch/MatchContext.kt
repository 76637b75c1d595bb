package aimatch

/**
 * What one match attempt saw and got, kept for the auto-record log: the source ("ai" or
 * "local"), the server's request id, timings as JSON, the raw and sanitized texts, the response
 * JSON, the bill's source text and an error or status note.
 */
data class MatchContext(
    val source: String,
    val clientOrderId: String? = null,
    val timingsJson: String? = null,
    val textRaw: String? = null,
    val textSanitized: String? = null,
    val responseJson: String? = null,
    val sourceText: String? = null,
    val errorMsg: String? = null
)

package ed

import aimatch.MatchContext

/**
 * One auto-record log entry: what happened to a read bill ("saved", "canceled", "feedback", or
 * "failed" for OCR), the saved bill's id, and the details as a flat map (see AutoBillRecorder).
 */
data class AutoBillLog(
    val id: String,
    val timeMs: Long,
    val action: String,
    val billId: Long? = null,
    val nativeLog: Map<String, Any?>? = null
)

/** The match contexts behind the card: the one applied, the AI attempt and the local attempt. */
class MatchSnapshot(
    val applied: MatchContext?,
    val ai: MatchContext?,
    val local: MatchContext?
)

/*
 * Two maps keyed by makeKey guard AI matching: successes keeps the last draft per key, and
 * attempts keeps the time of the last started call. The sequence is getRecentSuccess, then
 * shouldSkipAttempt, ending with saveSuccess or clearAttempt. Every method is synchronized on the
 * object, so each check-and-record is atomic.
 */
package aimatch

import billfill.BillDraft

/**
 * In-memory memo of AI matches per key (user, book, type, source app, text hash), so the same
 * screen read again within a time window is neither sent twice nor sent while a call is running.
 * Times are the bills' record times in milliseconds.
 */
object MatchCache {

    class Cached(val timeMillis: Long, val output: BillDraft, val matchContext: MatchContext?)

    private val successes = HashMap<String, Cached>()
    private val attempts = HashMap<String, Long>()

    @JvmStatic
    fun makeKey(userId: String, bookId: Long, billType: String, sourceId: String?, textHash8: String): String =
        listOf(userId, bookId.toString(), billType, sourceId ?: "", textHash8).joinToString("|")

    @JvmStatic
    @Synchronized
    fun getRecentSuccess(key: String, timeMillis: Long, windowMillis: Long): Cached? {
        val cached = successes[key] ?: return null
        /**
         * The window works in both directions. With a 60000 ms window, a bill time of 10000 still
         * hits an entry cached at 65000.
         */
        return if (Math.abs(timeMillis - cached.timeMillis) <= windowMillis) cached else null
    }

    /** True when an attempt for the key began within the window; otherwise records this attempt. */
    @JvmStatic
    @Synchronized
    fun shouldSkipAttempt(key: String, timeMillis: Long, windowMillis: Long): Boolean {
        val last = attempts[key]
        if (last != null && Math.abs(timeMillis - last) <= windowMillis) {
            return true
        }
        // Recording happens only when nothing is skipped. An attempt at 1000 followed by one at
        // 50000 inside a 60000 window skips, while a third at 70000 is recorded as new.
        attempts[key] = timeMillis
        return false
    }

    @JvmStatic
    @Synchronized
    fun clearAttempt(key: String) {
        attempts.remove(key)
    }

    @JvmStatic
    @Synchronized
    fun saveSuccess(key: String, timeMillis: Long, output: BillDraft, matchContext: MatchContext?) {
        successes[key] = Cached(timeMillis, output, matchContext)
        attempts.remove(key)
    }
}

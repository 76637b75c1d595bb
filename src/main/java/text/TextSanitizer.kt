/*
 * Mobile numbers are masked first, and the '*' they leave stops LONG_NUMBER, whose lookbehind
 * rejects a run that follows a digit or '*'.
 */
package text

/**
 * Masks personal numbers before text leaves the device: mobile numbers keep their first 3 and
 * last 4 digits, any other run of 8 or more digits (cards, accounts, ids, orders) keeps its last
 * 4; ID numbers ending in X are masked the same way.
 */
object TextSanitizer {
    private val MOBILE = Regex("(?<!\\d)(1[3-9]\\d)(\\d{4})(\\d{4})(?!\\d)")
    private val LONG_NUMBER = Regex("(?<![\\d*])(\\d[\\d ]{6,}\\d[Xx]?)(?!\\d)")

    @JvmStatic
    fun sanitize(text: String): String {
        val masked = MOBILE.replace(text) { it.groupValues[1] + "****" + it.groupValues[3] }
        return LONG_NUMBER.replace(masked) { m ->
            val digits = m.value.replace(" ", "")
            // Spaces are dropped before counting, so "1111 2222 3333" becomes "****3333". "12 34
            // 56" has only 6 digits and stays as it is.
            if (digits.length < 8) m.value else "****" + digits.takeLast(4)
        }
    }
}

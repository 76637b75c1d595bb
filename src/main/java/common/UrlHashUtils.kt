/*
 * Turns a URL into a 32-character lowercase hex string that is the same on every run.
 */
package common

import java.security.MessageDigest

/** A stable file name part for a URL: the MD5 of the URL in hex. */
object UrlHashUtils {
    @JvmStatic
    fun hash(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
}

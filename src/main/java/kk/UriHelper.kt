/*
 * Copies a content uri into a new file in the cache directory. The file is named from the
 * provider's display name when the provider gives one, otherwise from the uri's path.
 */
package kk

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Copies what a content uri points at into a file of the app's cache, so it can be read as a
 * file; the copy keeps the original name after the given prefix.
 */
object UriHelper {

    @JvmStatic
    fun getTempFileFromUri(context: Context, uri: Uri, prefix: String): File? {
        val resolver = context.contentResolver
        // The fallback name is the part after the last slash of the last path segment, or file
        // when the uri has no path segment.
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0)
            }
        }
        val input = resolver.openInputStream(uri) ?: return null
        // The millisecond timestamp keeps repeated copies apart, e.g. prefix imp_ and name a.csv
        // give imp_<millis>_a.csv.
        val file = File(context.cacheDir, prefix + System.currentTimeMillis() + "_" + name)
        // Both streams are closed even when the copy throws, and the exception is passed on to the
        // caller.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}

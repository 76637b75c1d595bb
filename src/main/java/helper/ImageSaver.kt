/*
 * Compresses a bitmap into a given file and registers that file with the media scanner so gallery
 * apps can list it; every failure comes back as null instead of an exception.
 */
package helper

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import app.base.context.AppContextHolder
import java.io.File
import java.io.FileOutputStream

/** Writes a bitmap to a file and lets the media scanner add it to the gallery. */
object ImageSaver {
    /** Returns the file, or null when it could not be written. */
    @JvmStatic
    fun saveImageToGallery(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): File? {
        return try {
            // The mkdirs result is ignored, so a folder that could not be made surfaces when the
            // stream opens and is caught below.
            file.parentFile?.mkdirs()
            // Quality 90 applies to lossy formats; use closes the stream even when compress
            // throws.
            val written = FileOutputStream(file).use { bitmap.compress(format, 90, it) }
            if (!written) return null
            // Uses the app-wide context, so callers need not pass one; with no callback, the end
            // of the scan is not observed.
            MediaScannerConnection.scanFile(AppContextHolder.getContext(), arrayOf(file.absolutePath), null, null)
            file
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Maps a path's extension through Android's MimeTypeMap to image, video or plain file.
 */
package filetype

import android.webkit.MimeTypeMap
import com.peldelix.sdk.model.FileType

/**
 * Tells images from videos by the file name's extension; anything else is a plain file.
 */
object FileTypeDetector {

    @JvmStatic
    fun detect(path: String?): FileType {
        // Lower-cased, so PHOTO.JPG looks up jpg; a null path or a name with no dot gives an empty
        // extension.
        val extension = path?.substringAfterLast('.', "")?.lowercase() ?: ""
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        // Anything whose type does not start with image/ or video/ is FILE, including an extension
        // MimeTypeMap does not know, which maps to null and then to the empty string.
        return when {
            mimeType.startsWith("image/") -> FileType.IMG
            mimeType.startsWith("video/") -> FileType.VID
            else -> FileType.FILE
        }
    }
}

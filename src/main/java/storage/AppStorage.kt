/*
 * Each directory getter hands a base to dir, which appends the name and calls mkdirs, so the
 * directory exists on return unless creation failed. Calling again returns the same path.
 * getInternalStorePath returns a path string instead and creates nothing.
 */
package storage

import android.os.Environment
import app.base.context.AppContextHolder
import java.io.File

/** The app's file locations; each directory is created when asked for. */
object AppStorage {

    private fun dir(parent: File?, name: String): File {
        // getExternalFilesDir returns null when shared storage is unavailable, and dir then falls
        // back to the internal files directory.
        val base = parent ?: AppContextHolder.getContext().filesDir
        return File(base, name).apply { mkdirs() }
    }

    /** Private files root. */
    @JvmStatic
    fun getInternalStorePath(): String = AppContextHolder.getContext().filesDir.absolutePath

    /** Exported bill files, in app-specific external storage so they can be shared. */
    @JvmStatic
    fun getExportDir(): File = dir(AppContextHolder.getContext().getExternalFilesDir(null), "export")

    /** Bill images the user saves. */
    @JvmStatic
    fun getImageGalleryDir(): File =
        dir(AppContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qianji")

    /** Short-lived files, such as images being shared. */
    @JvmStatic
    fun getTempDir(): File = dir(AppContextHolder.getContext().cacheDir, "temp")
}

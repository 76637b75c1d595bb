/*
 * Missing parent directories are created first, and copyTo with overwrite replaces an existing
 * target. Any exception, from a missing source to a full disk, becomes false.
 */
package storage

import java.io.File

/** Copies a file, replacing the target; false when the copy failed. */
object FileCopier {
    @JvmStatic
    fun copyFile(src: File, dst: File): Boolean {
        return try {
            dst.parentFile?.mkdirs()
            src.copyTo(dst, true)
            true
        } catch (e: Exception) {
            false
        }
    }
}

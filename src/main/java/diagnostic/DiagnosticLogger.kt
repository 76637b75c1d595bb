/*
 * Keeps a size-capped auto-record event log in app storage and can copy it out. log stamps every
 * call, writes only while the switch is on, and trims the file before appending. clear deletes the
 * file under the same lock, and export writes the log after a status line.
 */
package diagnostic

import android.content.Context
import e9.AutoRecordPrefs
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Auto-record diagnostic log: one line per event in a private file, written only while the
 * diagnostic switch is on; exported as a text file for sharing.
 */
object DiagnosticLogger {

    private const val MAX_BYTES = 512 * 1024L

    @Volatile
    private var lastEventAt = 0L

    private fun logFile(context: Context): File = File(context.filesDir, "autorecord_diag.log")

    @JvmStatic
    fun log(context: Context, tag: String, msg: String) {
        // Stamped before the switch check, so the age counts events even while logging is off.
        lastEventAt = System.currentTimeMillis()
        if (!AutoRecordPrefs.isDiagnosticEnabled(context)) {
            return
        }
        val time = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date(lastEventAt))
        synchronized(this) {
            try {
                val file = logFile(context)
                // Keeps the newer half once the file grows past the cap.
                if (file.length() > MAX_BYTES) {
                    val text = file.readText()
                    // Cuts by characters, not bytes, so the 524288-byte cap is approximate and the
                    // kept text may start mid-line. The check runs before the append, so the new
                    // line can push the file past the cap.
                    file.writeText(text.substring(text.length / 2))
                }
                file.appendText("$time [$tag] $msg\n")
            } catch (ignored: Exception) {
            }
        }
    }

    /** Milliseconds since the last logged event, or -1 when none was logged since start. */
    @JvmStatic
    fun getLastEventAgeMs(): Long = if (lastEventAt == 0L) -1L else System.currentTimeMillis() - lastEventAt

    /** Writes the status line and the log into a new file under the cache directory. */
    @JvmStatic
    fun export(context: Context, statusLine: String): File {
        val dir = File(context.cacheDir, "diag")
        dir.mkdirs()
        val out = File(dir, "autorecord_diag_" + System.currentTimeMillis() + ".txt")
        val log = logFile(context).let { if (it.exists()) it.readText() else "" }
        out.writeText(statusLine + "\n" + log)
        return out
    }

    @JvmStatic
    fun clear(context: Context) {
        synchronized(this) {
            logFile(context).delete()
        }
    }
}

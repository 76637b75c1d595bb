/*
 * Keeps auto-record log entries in one JSON file in the app's files directory, reading and
 * rewriting the whole list on each change. readAll, add and clearAll share this object's lock. As
 * a result, list and read, which go through readAll, do not interleave with a write from add
 * within this process.
 */
package ed

import app.base.context.AppContextHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** Auto-record logs, newest first, kept as one JSON file of at most 500 entries. */
object AutoBillLogRepository {

    private const val MAX = 500
    private val gson = Gson()
    private val listType = object : TypeToken<ArrayList<AutoBillLog>>() {}.type

    private fun file(): File = File(AppContextHolder.getContext().filesDir, "auto_bill_logs.json")

    @Synchronized
    private fun readAll(): ArrayList<AutoBillLog> {
        val f = file()
        if (!f.exists()) return ArrayList()
        // A missing or unparsable file reads as an empty list, so the next add rewrites the file
        // with only the new entry.
        return try {
            gson.fromJson<ArrayList<AutoBillLog>>(f.readText(), listType) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    @JvmStatic
    @Synchronized
    fun add(log: AutoBillLog) {
        val all = readAll()
        all.add(0, log)
        // The newest entry sits at index 0, so trimming the tail drops the oldest: 500 stored plus
        // one new makes 501, and the last is removed.
        while (all.size > MAX) all.removeAt(all.size - 1)
        file().writeText(gson.toJson(all))
    }

    @JvmStatic
    fun list(limit: Int): List<AutoBillLog> = readAll().take(limit)

    @JvmStatic
    fun read(id: String): AutoBillLog? = readAll().firstOrNull { it.id == id }

    @JvmStatic
    @Synchronized
    fun clearAll(): Boolean {
        val f = file()
        // True when the file is already absent or was deleted.
        return !f.exists() || f.delete()
    }
}

/*
 * Keeps gallery arguments in a process-wide concurrent map under random UUID keys. put returns the
 * new key, get gives null for an unknown or removed key, and remove drops the entry.
 */
package rd

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Holds gallery args in memory so that only a key travels in the intent. */
object BillImageArgsStore {
    private val store = ConcurrentHashMap<String, BillImageGalleryArgs>()

    @JvmStatic
    fun put(args: BillImageGalleryArgs): String {
        val key = UUID.randomUUID().toString()
        store[key] = args
        return key
    }

    @JvmStatic
    fun get(key: String): BillImageGalleryArgs? = store[key]

    @JvmStatic
    fun remove(key: String) {
        store.remove(key)
    }
}

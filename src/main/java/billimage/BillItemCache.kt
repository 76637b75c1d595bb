/*
 * Process-wide map from generated keys to copied image lists; entries stay until remove is called
 * with their key.
 */
package billimage

import rd.BillImageItem
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Holds image lists in memory for the preview screen, so only a key travels in the intent. */
object BillItemCache {
    private val cache = ConcurrentHashMap<String, List<BillImageItem>>()

    @JvmStatic
    fun put(items: List<BillImageItem>): String {
        // A random key per put, so separate calls never overwrite each other.
        val key = UUID.randomUUID().toString()
        // Stores a copy, so later changes to the caller's list do not reach the cached one.
        cache[key] = ArrayList(items)
        return key
    }

    @JvmStatic
    fun get(key: String): List<BillImageItem>? = cache[key]

    @JvmStatic
    fun remove(key: String) {
        cache.remove(key)
    }
}

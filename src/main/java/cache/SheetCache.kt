/*
 * Process-wide key to object map; put with an existing key replaces its value, and entries stay
 * until removed.
 */
package cache

/**
 * Objects handed from one screen to the one it opens, in memory under a key.
 */
class SheetCache {
    companion object {
        private val map = HashMap<String, Any>()

        fun put(key: String, value: Any) {
            map[key] = value
        }

        fun get(key: String): Any? = map[key]

        fun remove(key: String) {
            map.remove(key)
        }
    }
}

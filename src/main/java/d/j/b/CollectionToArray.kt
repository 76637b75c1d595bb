package d.j.b

private val EMPTY: Array<Any?> = arrayOfNulls(0)

/**
 * Copies all elements of this collection into [array] if it is large enough,
 * otherwise into a new array of the same component type.
 */
fun Collection<*>.toArray(array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()

    val size = size
    // When the collection is empty, the given array is returned with a null terminator at index 0.
    if (size == 0) {
        if (array.size > 0) array[0] = null
        return array
    }

    val iterator = iterator()

    // Size reported non-zero but the iterator is empty, so this is treated as empty.
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }

    // fast path if array is large enough
    var result = if (size <= array.size) array else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    var index = 0
    while (true) {
        result[index] = iterator.next()
        if (++index >= result.size) {
            // the array is full: done if the iterator is exhausted, otherwise grow it
            if (!iterator.hasNext()) return result
            // Grows by about 1.5x, so index 10 gives (31 ushr 1) = 15.
            var newSize = (index * 3 + 1) ushr 1
            // Overflow of index * 3 makes newSize not larger, so it is capped at Int.MAX_VALUE -
            // 2.
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // fast path
                array[index] = null
                return array
            }

            // Fewer elements than size, so the result is trimmed to the count actually read.
            return result.copyOf(index)
        }
    }
}

/**
 * Returns a new [Array] containing all elements of this collection.
 */
fun Collection<*>.toArray(): Array<Any?> {
    // Every empty collection gets the same shared zero-length array.
    if (size == 0) return EMPTY

    val iterator = iterator()
    if (!iterator.hasNext()) return EMPTY

    var result = arrayOfNulls<Any>(size)
    var index = 0

    while (true) {
        result[index] = iterator.next()
        if (++index >= result.size) {
            // the array is full: done if the iterator is exhausted, otherwise grow it
            if (!iterator.hasNext()) return result
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) {
                    // we hit limits, throw an error
                    throw OutOfMemoryError()
                }
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(index)
        }
    }
}

package com.brarara.qianji.auto.floatview

/**
 * Cancellation handler for resume; the cause is ignored because nothing is held that needs
 * releasing.
 */
internal object IgnoreErrorAction : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Nothing to release on cancellation.
    }
}

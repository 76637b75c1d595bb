/*
 * Stand-in for the client of the Peldelix feedback service (its SDK and server can't be had). It
 * holds no help questions of its own: the list it answers is the one kept for this process
 * (empty unless set), with its version, so a caller sees an update only when the version differs.
 * Answers arrive on the main thread.
 */
package peldelix

import android.os.Handler
import android.os.Looper
import com.peldelix.sdk.model.FaqItem
import com.peldelix.sdk.model.FaqListResponse
import com.peldelix.sdk.model.Result

class PeldelixClient private constructor() {

    companion object {
        private val instance = PeldelixClient()

        fun getInstance(): PeldelixClient = instance
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    var faqVersion: String = "0"
    var faqItems: List<FaqItem> = emptyList()

    /**
     * The items come back only when the caller's version is not the current one.
     */
    fun fetchFaqList(version: String, callback: (Result<*>) -> Unit) {
        val items = if (version == faqVersion) emptyList() else faqItems
        val response = FaqListResponse(faqVersion, items)
        mainHandler.post { callback(Result.Success(response)) }
    }
}

/*
 * Sends bill text, with the user's categories and assets, to the server matcher and waits for the
 * reply on the calling thread. Both public entry points share request and differ only in extra
 * parameters: timezone offset and client type for screen text, or a fixed client name and OCR time
 * for OCR text. request builds the form and queues it with a listener that fills a shared slot and
 * releases a latch. It then waits up to 30 seconds.
 */
package aimatch

import android.content.Context
import android.os.Looper
import app.net.RequestListener
import app.net.request.RequestBuilder
import app.volley.VolleyManager
import com.brarara.arc.http.ApiResponseListener
import com.brarara.arc.http.parser.ValueParser
import com.brarara.arc.http.response.ValueResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The server's AI matcher ("aimatch/match"): it reads a bill text against the user's category
 * names and asset names and answers indices into those lists, asset names and a remark (for
 * OCR also amount, time and type). Calls block until the reply and must not run on the main
 * thread; null means no reply.
 */
object AssetMatcher {

    class AssetInfo(val name: String?, val currency: String?)

    class CategoryInfo(val name: String?, val subs: List<String>)

    private val gson = Gson()

    @JvmStatic
    fun matchA11yTextSync(
        context: Context,
        userId: String,
        bookId: Long,
        biType: String,
        text: String,
        categories: List<CategoryInfo>,
        assets: List<AssetInfo>,
        clientSystemTimezoneOffsetMillis: Int,
        clientType: String
    ): AiMatchResponse? = request(
        userId, bookId, biType, text, categories, assets,
        mapOf("tz" to clientSystemTimezoneOffsetMillis.toString(), "client" to clientType)
    )

    @JvmStatic
    fun matchOcrTextSync(
        context: Context,
        userId: String,
        bookId: Long,
        biType: String,
        text: String,
        categories: List<CategoryInfo>,
        assets: List<AssetInfo>,
        ocrMs: Long
    ): AiMatchResponse? = request(
        userId, bookId, biType, text, categories, assets,
        mapOf("client" to "android_share_ocr", "ocrms" to ocrMs.toString())
    )

    private fun request(
        userId: String, bookId: Long, biType: String, text: String,
        categories: List<CategoryInfo>, assets: List<AssetInfo>, extra: Map<String, String>
    ): AiMatchResponse? {
        /**
         * Waiting on the latch would freeze the main thread, so a main-thread call returns null
         * without sending anything.
         */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null
        }
        /**
         * The lists go as JSON strings, each category as {name, subs} and each asset as {name,
         * currency}, and the reply's indices point into these lists.
         */
        val builder = RequestBuilder().path("aimatch", "match")
            .params("uid", userId)
            .params("bookid", bookId.toString())
            .params("bitype", biType)
            .params("text", text)
            .params("categories", gson.toJson(categories))
            .params("assets", gson.toJson(assets))
        extra.forEach { (k, v) -> builder.params(k, v) }
        val latch = CountDownLatch(1)
        /**
         * Written by the listener on the network callback thread. The countDown after the write
         * makes the value visible to the thread that returns from await.
         */
        var reply: AiMatchResponse? = null
        val listener = object : RequestListener<ValueResponse<AiMatchResponse>>() {
            override fun onFinish(result: ValueResponse<AiMatchResponse>?) {
                reply = result?.data
                latch.countDown()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                // An error becomes a response whose error is the message, or the numeric code as
                // text when there is no message. Callers can therefore tell a failed call from a
                // timeout, which gives null.
                reply = AiMatchResponse().also { it.error = errorMsg ?: errorCode.toString() }
                latch.countDown()
            }

            override fun onToastMsg(msg: String?): Boolean = true
        }
        VolleyManager.runRequest(
            builder.build().createRequest(ResponseParser(), ApiResponseListener.ListenerFactory<ValueResponse<AiMatchResponse>>().createListener(listener, true)),
            this
        )
        /**
         * await returns false after 30 seconds without a callback, and a reply that arrives later
         * is dropped.
         */
        return if (latch.await(30, TimeUnit.SECONDS)) reply else null
    }

    private class ResponseParser : ValueParser<AiMatchResponse>() {
        override fun parseObject(jsonObject: JsonObject): AiMatchResponse = gson.fromJson(jsonObject, AiMatchResponse::class.java)
    }
}

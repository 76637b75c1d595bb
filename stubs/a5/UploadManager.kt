/*
 * Stand-in for the client of the Peldelix feedback service (its SDK and server can't be had):
 * attachments are "uploaded" by copying them into the app's own files, and submitted feedback is
 * kept in memory for this process. Answers arrive on the main thread.
 */
package a5

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.base.context.AppContextHolder
import com.peldelix.sdk.model.Attachment
import com.peldelix.sdk.model.FeedbackType
import com.peldelix.sdk.model.Result
import java.io.File
import java.util.UUID

class UploadManager private constructor() {

    /**
     * One submitted feedback as kept by this stand-in.
     */
    class SubmittedFeedback(val id: String, val content: String, val type: FeedbackType, val attachments: List<Attachment>)

    companion object {
        private val instance = UploadManager()

        @JvmStatic
        fun getInstance(): UploadManager = instance
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    val submitted: MutableList<SubmittedFeedback> = ArrayList()

    /**
     * Answers the url of the stored copy, or the error that stopped the copy.
     */
    fun uploadFile(file: File, callback: (Result<*>) -> Unit) {
        Thread {
            val result: Result<*> = try {
                val dir = File(AppContextHolder.getApplication().filesDir, "peldelix_uploads")
                dir.mkdirs()
                val stored = File(dir, UUID.randomUUID().toString() + "_" + file.name)
                file.copyTo(stored)
                Result.Success(Uri.fromFile(stored).toString())
            } catch (e: Exception) {
                Result.Error(e)
            }
            mainHandler.post { callback(result) }
        }.start()
    }

    /**
     * Answers the id given to the feedback.
     */
    fun submitFeedback(content: String, type: FeedbackType, attachments: List<Attachment>, callback: (Result<*>) -> Unit) {
        val feedback = SubmittedFeedback(UUID.randomUUID().toString(), content, type, attachments)
        synchronized(submitted) {
            submitted.add(feedback)
        }
        mainHandler.post { callback(Result.Success(feedback.id)) }
    }
}

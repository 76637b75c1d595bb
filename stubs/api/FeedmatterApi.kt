/*
 * Stand-in for the comment client of the Peldelix feedback service (its SDK and server can't be
 * had): a feedback item is the one submitted through a5.UploadManager in this process, comments
 * and replies are kept in memory, and files are stored as UploadManager stores them. Answers
 * arrive on the main thread.
 */
package api

import android.os.Handler
import android.os.Looper
import a5.UploadManager
import com.brarara.qianji.app.account.AccountManager
import com.peldelix.sdk.model.Attachment
import com.peldelix.sdk.model.Author
import com.peldelix.sdk.model.Comment
import com.peldelix.sdk.model.CommentSort
import com.peldelix.sdk.model.Feedback
import com.peldelix.sdk.model.FeedbackStatus
import com.peldelix.sdk.model.Page
import com.peldelix.sdk.model.PagedReplies
import com.peldelix.sdk.model.Result
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class FeedmatterApi private constructor() {

    companion object {
        val instance = FeedmatterApi()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val comments: MutableList<Comment> = ArrayList()

    fun getFeedback(id: String, callback: (Result<Feedback>) -> Unit) {
        val submitted = synchronized(UploadManager.getInstance().submitted) {
            UploadManager.getInstance().submitted.firstOrNull { it.id == id }
        }
        val result: Result<Feedback> = if (submitted == null) {
            Result.Error(IllegalArgumentException("no feedback $id"))
        } else {
            val now = now()
            Result.Success(
                Feedback(
                    id = submitted.id, content = submitted.content, status = FeedbackStatus.PENDING,
                    type = submitted.type, author = currentAuthor(),
                    commentCount = synchronized(comments) { comments.count { it.feedbackId == id } },
                    createdAt = now, updatedAt = now, clientInfo = null, customInfo = null, mark = null,
                    attachments = submitted.attachments
                )
            )
        }
        mainHandler.post { callback(result) }
    }

    @Suppress("UNCHECKED_CAST")
    fun uploadFile(file: File, callback: (Result<String>) -> Unit) {
        UploadManager.getInstance().uploadFile(file) { callback(it as Result<String>) }
    }

    /**
     * Main comments of the feedback, oldest or newest first; page counts from 0.
     */
    fun getComments(feedbackId: String, page: Int, size: Int, sort: CommentSort, callback: (Result<Page<Comment>>) -> Unit) {
        val all = synchronized(comments) {
            comments.filter { it.feedbackId == feedbackId && it.isMainComment }
        }
        val sorted = if (sort == CommentSort.CREATED_DESC) all.reversed() else all
        val from = minOf(page * size, sorted.size)
        val to = minOf(from + size, sorted.size)
        val content = sorted.subList(from, to)
        content.forEach { it.setMainCommentProps(repliesOf(it.id).isNotEmpty(), repliesOf(it.id).size) }
        mainHandler.post { callback(Result.Success(Page(content, page, to < sorted.size))) }
    }

    /**
     * Replies under a main comment, oldest first; page counts from 0.
     */
    fun getReplies(mainCommentId: String, page: Int, size: Int, callback: (Result<PagedReplies>) -> Unit) {
        val all = repliesOf(mainCommentId)
        val from = minOf(page * size, all.size)
        val to = minOf(from + size, all.size)
        val content = all.subList(from, to)
        content.forEachIndexed { i, reply -> reply.setSubCommentProps(mainCommentId, from + i == all.size - 1) }
        mainHandler.post { callback(Result.Success(PagedReplies(content, to < all.size))) }
    }

    /**
     * A comment with a parent is a reply; it is kept under the main comment of its parent.
     */
    fun createComment(feedbackId: String, content: String, parentId: String?, attachments: List<Attachment>, callback: (Result<Comment>) -> Unit) {
        val comment = synchronized(comments) {
            val parent = if (parentId == null) null else comments.firstOrNull { it.id == parentId }
            val root = if (parent == null) null else (parent.rootCommentId ?: parent.id)
            val created = Comment(
                id = UUID.randomUUID().toString(), content = content, author = currentAuthor(),
                parentId = parent?.id, parentUserName = parent?.author?.username, parentUserId = parent?.author?.id,
                createdAt = now(), clientInfo = null, mark = null, attachments = attachments, status = null,
                feedbackId = feedbackId, hasMoreSubComment = false, subCommentCount = 0,
                rootCommentId = root, isLastSubComment = root != null
            )
            comments.add(created)
            created
        }
        mainHandler.post { callback(Result.Success(comment)) }
    }

    private fun repliesOf(mainCommentId: String): List<Comment> = synchronized(comments) {
        comments.filter { it.rootCommentId == mainCommentId }
    }

    private fun currentAuthor(): Author {
        val am = AccountManager.getInstance()
        val user = am.getLoginUser()
        return Author(am.getLoginUserID() ?: "", user?.getName(), user?.getAvatar())
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())
}

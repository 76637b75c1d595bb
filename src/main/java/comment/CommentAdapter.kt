/*
 * Flattens a feedback and its comment tree into one list of RecyclerView rows. The caller passes
 * main comments to setMainComments or addMainComments, reply pages to updateReplies, and locally
 * posted comments to addComment. Each of these updates maps keyed by main comment id, then
 * rebuilds every row and refreshes the whole list. Taps only call the three callbacks, and the
 * caller loads the data and hands it back.
 */
package comment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.peldelix.sdk.model.Comment
import com.peldelix.sdk.model.CommentSort
import com.peldelix.sdk.model.Feedback
import holder.MainCommentHolder

/**
 * The rows of a feedback's detail: the feedback with the sort switch on top, then each main
 * comment followed by its loaded replies and, while the server has more, a row that loads the
 * next page of them.
 */
class CommentAdapter(
    private val feedback: Feedback,
    private val onSortChanged: (CommentSort) -> Unit,
    private val onReplyClick: (Comment) -> Unit,
    private val onLoadReplies: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Kept apart from the layout resource ids that serve as the other view types.
         */
        private const val TYPE_REPLY = 1
    }

    /**
     * A row that asks for the next page of replies of one main comment.
     */
    private class MoreReplies(val mainCommentId: String)

    private class ReplyHolder(view: View) : RecyclerView.ViewHolder(view)

    private var sort = CommentSort.CREATED_ASC
    private val mainComments = ArrayList<Comment>()
    private val replies = HashMap<String, ArrayList<Comment>>()
    /**
     * Counts the reply pages loaded per main comment, which is also the next page index to ask
     * for: after two updateReplies calls for a comment, its more row requests page 2.
     */
    private val replyPages = HashMap<String, Int>()
    private val hasMoreReplies = HashMap<String, Boolean>()
    /**
     * Rows in display order: the Feedback, then Comment and MoreReplies objects. The list is
     * rebuilt in full on every change.
     */
    private val rows = ArrayList<Any>()

    /**
     * Starts over for a new sort. Loaded replies, page counts and more flags are all dropped, so a
     * main comment with replies shows its more row again.
     */
    fun setMainComments(comments: List<Comment>, sort: CommentSort) {
        this.sort = sort
        mainComments.clear()
        replies.clear()
        replyPages.clear()
        hasMoreReplies.clear()
        addMainComments(comments)
    }

    fun addMainComments(comments: List<Comment>) {
        for (comment in comments) {
            mainComments.add(comment)
            // No replies are loaded yet, so any comment the server says has replies gets a more
            // row. updateReplies later replaces this with the server's hasNext.
            hasMoreReplies[comment.id] = comment.hasMoreSubComment || comment.getSubCommentCount() > 0
        }
        rebuild()
    }

    fun updateReplies(mainCommentId: String, list: List<Comment>, hasNext: Boolean) {
        val loaded = replies.getOrPut(mainCommentId) { ArrayList() }
        for (reply in list) {
            // Skips replies whose id is already there, so a page that includes a reply added
            // through addComment adds no second copy.
            if (loaded.none { it.id == reply.id }) {
                loaded.add(reply)
            }
        }
        replyPages[mainCommentId] = (replyPages[mainCommentId] ?: 0) + 1
        hasMoreReplies[mainCommentId] = hasNext
        rebuild()
    }

    /**
     * A new main comment goes to the end (oldest first) or the top (newest first); a reply goes
     * after the loaded replies of its main comment. Answers the row the comment landed on.
     */
    fun addComment(target: Comment?, comment: Comment): Int {
        if (target == null) {
            if (sort == CommentSort.CREATED_DESC) mainComments.add(0, comment) else mainComments.add(comment)
        } else {
            // Replies are grouped under their root main comment: the reply's own root id, else the
            // target's root id (the target is a reply), else the target's id (the target is the
            // main comment).
            val rootId = comment.rootCommentId ?: target.rootCommentId ?: target.id
            replies.getOrPut(rootId) { ArrayList() }.add(comment)
        }
        rebuild()
        // Returns -1 when the comment is not shown, for example a reply whose main comment is not
        // among the loaded ones.
        return rows.indexOf(comment)
    }

    private fun rebuild() {
        rows.clear()
        rows.add(feedback)
        for (main in mainComments) {
            rows.add(main)
            replies[main.id]?.let { rows.addAll(it) }
            if (hasMoreReplies[main.id] == true) {
                rows.add(MoreReplies(main.id))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Counts the header row even before the first rebuild, while rows is still empty. Position 0
     * is always bound from feedback directly.
     */
    override fun getItemCount(): Int = if (rows.isEmpty()) 1 else rows.size

    override fun getItemViewType(position: Int): Int {
        val row = if (position == 0) feedback else rows[position]
        return when {
            row is Feedback -> R.layout.listitem_feedback_detail_header
            row is MoreReplies -> R.layout.listitem_faq
            (row as Comment).isMainComment -> R.layout.listitem_feedback_comment
            else -> TYPE_REPLY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.listitem_feedback_comment -> MainCommentHolder(ViewAnimUtils.inflateForHolder(parent, viewType))
            TYPE_REPLY -> {
                val view = ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_feedback_comment)
                // replies stand indented under their main comment
                view.setPadding(view.paddingLeft * 4, view.paddingTop, view.paddingRight, view.paddingBottom)
                ReplyHolder(view)
            }
            else -> object : RecyclerView.ViewHolder(ViewAnimUtils.inflateForHolder(parent, viewType)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (holder) {
            is MainCommentHolder -> holder.bind(rows[position] as Comment, onReplyClick)
            is ReplyHolder -> {
                val reply = rows[position] as Comment
                view.findViewById<TextView>(R.id.comment_author).text = reply.author.username ?: reply.author.id
                // The comment_time view shows whom the reply answers, or nothing when
                // parentUserName is null.
                view.findViewById<TextView>(R.id.comment_time).text =
                    if (reply.parentUserName == null) null else view.context.getString(R.string.peldelix_reply_target, reply.parentUserName)
                view.findViewById<TextView>(R.id.comment_content).text = reply.content
                view.setOnClickListener { onReplyClick(reply) }
            }
            else -> if (position == 0) {
                view.findViewById<TextView>(R.id.feedback_detail_content).text = feedback.content
                val sortView = view.findViewById<TextView>(R.id.feedback_detail_sort)
                sortView.setText(if (sort == CommentSort.CREATED_DESC) R.string.peldelix_comment_sort_desc else R.string.peldelix_comment_sort_asc)
                sortView.setOnClickListener {
                    // Only reports the opposite order. The sort field changes when the caller
                    // passes the reloaded list to setMainComments.
                    onSortChanged(if (sort == CommentSort.CREATED_DESC) CommentSort.CREATED_ASC else CommentSort.CREATED_DESC)
                }
            } else {
                val more = rows[position] as MoreReplies
                view.findViewById<TextView>(R.id.faq_title).setText(R.string.peldelix_more_replies)
                // Asks for the page after the loaded ones, starting at 0.
                view.setOnClickListener { onLoadReplies(more.mainCommentId, replyPages[more.mainCommentId] ?: 0) }
            }
        }
    }
}

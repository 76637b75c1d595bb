/*
 * Fills one comment row from a Comment and hands a tap on the row to the caller's reply handler.
 */
package holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.vendor.DateUtils
import com.brarara.qianji.R
import com.peldelix.sdk.model.Comment

/**
 * A top-level comment row of a feedback: author, time and text; a click replies to it.
 */
class MainCommentHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val authorView: TextView = view.findViewById(R.id.comment_author)
    private val timeView: TextView = view.findViewById(R.id.comment_time)
    private val contentView: TextView = view.findViewById(R.id.comment_content)

    fun bind(comment: Comment, onReplyClick: (Comment) -> Unit) {
        // Falls back to the author's id when there is no username.
        authorView.text = comment.author.username ?: comment.author.id
        timeView.text = DateUtils.formatDateTime(comment.getCreatedAt())
        contentView.text = comment.content
        // Set again on every bind, so a recycled row always replies to the comment it currently
        // shows.
        itemView.setOnClickListener { onReplyClick(comment) }
    }
}

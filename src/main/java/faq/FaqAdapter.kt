/*
 * Fills a RecyclerView with a search row at position 0, one row per FaqItem, and a feedback row
 * last. The row kind is chosen by position, and the layout id doubles as the view type. setData
 * replaces the list and redraws every row; clicks go to the two callbacks passed in.
 */
package faq

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.ui.guide.FaqItem

/**
 * The help list: a search box on top, one row per question, and a feedback entry at the end.
 */
class FaqAdapter(
    private val onQuestionClick: (FaqItem) -> Unit,
    private val onFeedbackClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<FaqItem>()

    /**
     * Null until the list has bound its first row.
     */
    var searchView: SearchView? = null
        private set

    fun setData(list: List<FaqItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Two fixed rows besides the questions, so an empty list still shows search and feedback at
     * positions 0 and 1.
     */
    override fun getItemCount(): Int = items.size + 2

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> R.layout.listitem_faq_search
        itemCount - 1 -> R.layout.listitem_faq_feedback
        else -> R.layout.listitem_faq
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ViewAnimUtils.inflateForHolder(parent, viewType)
        if (viewType == R.layout.listitem_faq_search) {
            // Taken from the search row's view when its holder is created.
            searchView = view.findViewById(R.id.faq_search)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The search row matches no branch and is left as inflated.
        when (getItemViewType(position)) {
            R.layout.listitem_faq_feedback -> holder.itemView.setOnClickListener { onFeedbackClick() }
            R.layout.listitem_faq -> {
                // Questions start at position 1, so position 1 shows items[0] and, with four
                // questions, the feedback row is at 5.
                val item = items[position - 1]
                holder.itemView.findViewById<TextView>(R.id.faq_title)!!.text = item.title
                holder.itemView.setOnClickListener(View.OnClickListener { onQuestionClick(item) })
            }
        }
    }
}

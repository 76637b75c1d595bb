/*
 * Binds a fixed list of StatItem figures to cells inflated from listitem_stat_item. Rows are read
 * by position, and the list is never changed here.
 */
package statitem

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R

/** The figures of a statistics header, a cell each with its title above its value. */
class StatItemAdapter(private val items: List<StatItem>) : RecyclerView.Adapter<StatItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val value: TextView = view.findViewById(R.id.value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_stat_item))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.setText(item.title)
        holder.value.text = item.value
        // Set on every bind, null included, so a recycled cell does not keep the previous figure's
        // click action.
        holder.itemView.setOnClickListener(item.onClickListener)
    }

    override fun getItemCount(): Int = items.size
}

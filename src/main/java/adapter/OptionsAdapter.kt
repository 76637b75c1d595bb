/*
 * Shows parallel arrays of titles and values in the platform's two-line rows, with the title in
 * text1 and the value in text2. The row count follows titles alone, so extra values are never
 * shown and missing ones read as empty.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lists title/value pairs, one row each; a title without a value shows an empty value. */
class OptionsAdapter(
    private val titles: Array<String>,
    private val values: Array<String>
) : RecyclerView.Adapter<OptionsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val value: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = titles[position]
        // Example: 3 titles and 2 values give a third row with a blank value.
        holder.value.text = values.getOrNull(position) ?: ""
    }

    override fun getItemCount(): Int = titles.size
}

/*
 * Renders the log detail rows as plain vertical LinearLayouts built in code, with one holder type
 * for every LogItem kind. submitList replaces the whole list, and each bind rebuilds the row's
 * children from its item and adds its tap action: copying a field's value or passing a text
 * block's content to onShare.
 */
package com.brarara.qianji.auto.log

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import utils.DialogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows LogItems; copyable fields copy their value on tap, text blocks go to [onShare]. */
class BillLogAdapter(private val onShare: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<LogItem>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list show
     * only after another submitList; every row is redrawn.
     */
    fun submitList(list: List<LogItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LinearLayout(parent.context)
        layout.orientation = LinearLayout.VERTICAL
        // 12 dp in pixels: at density 2.0 the row gets 24 px at the sides and 12 px at top and
        // bottom.
        val pad = (parent.resources.displayMetrics.density * 12).toInt()
        layout.setPadding(pad, pad / 2, pad, pad / 2)
        layout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(layout) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val layout = holder.itemView as LinearLayout
        // Holders are reused across item kinds, so the old children and a Text row's share
        // listener must be cleared, or a recycled Section would still share on tap.
        layout.removeAllViews()
        layout.setOnClickListener(null)
        when (val item = items[position]) {
            is LogItem.Section -> {
                layout.addView(title(layout, item.title))
                item.fields.forEach { layout.addView(field(layout, it)) }
            }
            is LogItem.Field -> layout.addView(field(layout, item))
            is LogItem.Text -> {
                layout.addView(title(layout, item.title))
                val body = TextView(layout.context)
                body.text = item.text
                body.typeface = Typeface.MONOSPACE
                layout.addView(body)
                layout.setOnClickListener { onShare(item.text) }
            }
            is LogItem.BillItem -> {
                layout.addView(title(layout, item.title + " · " + item.tag))
                val s = item.summary
                val time = s.timeMillis?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) }
                val text = TextView(layout.context)
                // Null parts are dropped and the rest joined by two spaces: amount 12.5, no
                // category, remark lunch and no time give "¥12.5  lunch".
                text.text = listOfNotNull(s.amount?.let { "¥$it" }, s.categoryName, s.remark, time).joinToString("  ")
                layout.addView(text)
            }
        }
    }

    private fun title(parent: View, text: String): TextView {
        val view = TextView(parent.context)
        view.text = text
        view.setTypeface(null, Typeface.BOLD)
        return view
    }

    private fun field(parent: View, field: LogItem.Field): TextView {
        val view = TextView(parent.context)
        // A null value shows as "-" and gets no copy action, even when the field is copyable.
        view.text = field.label + "：" + (field.value ?: "-")
        if (field.copyable && field.value != null) {
            view.setOnClickListener { DialogUtils.copyText(it.context, field.value, field.label, it) }
        }
        return view
    }
}

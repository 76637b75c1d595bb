/*
 * Each tag becomes one cell inflated from itemLayoutId and cast to TextView, so that layout's root
 * has to be a TextView or the cast throws.
 */
package tagview

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.brarara.qianji.data.model.Tag
import com.google.android.flexbox.FlexboxLayout

/**
 * Fills a flexbox with one text cell per tag, each inflated from the given item layout (a
 * TextView).
 */
object TagViewHelper {

    interface OnTagClickListener {
        fun onTagClick(view: View, tag: Tag)
    }

    /**
     * Replaces the cells already in the layout; a null or empty list leaves it empty. size is one
     * of the Tag.SIZE_ values; SIZE_NORMAL keeps the item layout's text size. The cells of
     * selectedIds are shown selected.
     */
    @JvmStatic
    @JvmOverloads
    fun showTags(layout: FlexboxLayout, tags: List<Tag>?, itemLayoutId: Int, size: Int,
                 listener: OnTagClickListener? = null, selectedIds: Collection<String>? = null) {
        layout.removeAllViews()
        if (tags.isNullOrEmpty()) {
            return
        }
        val inflater = LayoutInflater.from(layout.context)
        for (tag in tags) {
            // Inflated with the flexbox as parent but not attached, so the cell gets flexbox
            // layout params and addView attaches it once.
            val cell = inflater.inflate(itemLayoutId, layout, false) as TextView
            cell.text = tag.name
            // The Tag object is kept as the view's tag, so code holding only the cell can read it
            // back.
            cell.tag = tag
            // Selection compares tagId. Without selectedIds every cell starts unselected, and the
            // item layout's selected state shows the choice.
            cell.isSelected = selectedIds?.contains(tag.tagId) == true
            if (listener != null) {
                cell.setOnClickListener { listener.onTagClick(it, tag) }
            }
            layout.addView(cell)
        }
    }
}

/*
 * Shows a flat list of IconItem entries, where group entries become header rows and all other
 * entries become rows with an icon and a name. Each item's view type is a layout resource id.
 * onCreateOtherViewHolder inflates that layout and picks the matching holder. Binding goes through
 * the abstract ItemHolder.bind, so each row kind fills in its own views.
 */
package com.brarara.qianji.ui.category.submit

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.ui.dialog.ViewAnimUtils

import com.brarara.qianji.R
import com.brarara.qianji.ui.adapter.BaseListAdapter
import com.brarara.qianji.ui.view.CategoryIconView
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

internal class CategoryListAdapter(private val items: List<IconItem>) : BaseListAdapter<CategoryListAdapter.ItemHolder>() {
    override fun getDataCount(): Int {
        return items.size
    }

    override fun getOtherItemViewType(position: Int): Int {
        // The layout id doubles as the view type, so the creation step can inflate it directly
        // without a separate mapping.
        return if (items[position].isGroup()) R.layout.item_icon_group else R.layout.item_category
    }

    override fun onBindOtherViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateOtherViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Any view type other than item_category gets a GroupHolder, so a new row layout added
        // here would be treated as a group header.
        return if (viewType == R.layout.item_category) CategoryHolder(ViewAnimUtils.inflateForHolder(parent, viewType)) else GroupHolder(
            ViewAnimUtils.inflateForHolder(parent, viewType)
        )
    }

    internal abstract inner class ItemHolder(itemView: View) : BaseViewHolder(itemView) {
        internal abstract fun bind(item: IconItem)
    }

    private inner class GroupHolder(itemView: View) : ItemHolder(itemView) {
        /**
         * The root view of the group layout must itself be a TextView, because itemView is cast to
         * one here.
         */
        override fun bind(item: IconItem) {
            (itemView as TextView).text = item.group
        }
    }

    private inner class CategoryHolder(itemView: View) : ItemHolder(itemView) {
        override fun bind(item: IconItem) {
            // Both views are looked up again on every bind rather than cached in the holder.
            val category = itemView.findViewById<View>(R.id.icon) as CategoryIconView
            category.showIcon(item.icon)
            val name = itemView.findViewById<View>(R.id.name) as TextView
            name.setText(item.name)
        }
    }
}

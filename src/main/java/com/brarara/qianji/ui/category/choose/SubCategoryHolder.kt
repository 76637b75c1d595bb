/*
 * Shows a parent category's subcategories as a grid beneath its row when the row is expanded, and
 * collapses the row to nothing otherwise. bind() refills one reused list from the parent's subList
 * and marks which of five indicators points at the parent's column. It creates the grid adapter on
 * the first bind only, and later binds pass it just the new selection. Taps on a subcategory go
 * through SubItemClickForwarder to the outer adapter's listener.
 */
package com.brarara.qianji.ui.category.choose

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.CollectionUtils
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.ui.expandable.ExpandableGridAdapter
import com.brarara.qianji.ui.expandable.SubItemHolder
import com.brarara.qianji.ui.category.choose.CategorySubItemAdapter as ChooseCategorySubAdapter

class SubCategoryHolder(span: Int = 5, itemView: View) : SubItemHolder<Category>(itemView) {

    private var recyclerView: RecyclerView = fview(R.id.category_item_sublist)
    private var viewArray: ArrayList<View>
    /**
     * Reused across binds. The adapter is built on this same list object, so the list is cleared
     * and refilled in place rather than replaced.
     */
    private var data: ArrayList<Category>? = null

    init {
        viewArray =
            arrayListOf<View>(fview(R.id.sub_cate_list_indicator0), fview(R.id.sub_cate_list_indicator1),
                fview(R.id.sub_cate_list_indicator2), fview(R.id.sub_cate_list_indicator3),
                fview(R.id.sub_cate_list_indicator4))
        recyclerView.layoutManager = GridLayoutManager(itemView.getContext(), span)
    }

    /**
     * A hidden row gets both zero height and GONE, and a shown row goes back to WRAP_CONTENT
     * height. The params are written back so the change takes effect.
     */
    private fun setItemVisible(isVisible: Boolean) {
        val param: ViewGroup.LayoutParams = itemView.getLayoutParams()
        if (isVisible) {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.setVisibility(View.VISIBLE)
        } else {
            param.height = 0
            itemView.setVisibility(View.GONE)
        }
        itemView.setLayoutParams(param)
    }

    public override fun bind(isExpand: Boolean, data: Category?, selected: Category?,
                             colorPosition: Int, listener: ExpandableGridAdapter.OnDataSelectedListener<Category>?) {
        val show = isExpand && data != null

        setItemVisible(show)
        if (!show) {
            return
        }

        // only the indicator under the parent's column stays visible
        for (i in viewArray.indices) {
            // A colorPosition of 2 leaves only indicator2 visible. A value outside 0..4 hides all
            // five indicators.
            viewArray.get(i).setVisibility(if (i == colorPosition) View.VISIBLE else View.INVISIBLE)
        }

        if (this.data == null) {
            this.data = ArrayList<Category>()
        } else {
            this.data!!.clear()
        }
        if (CollectionUtils.notEmpty(data!!.subList)) {
            this.data!!.addAll(data.subList)
        }
        // Only the first bind creates the adapter. Later binds only update the selected category
        // on the existing one.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(ChooseCategorySubAdapter(
                this.data!!, selected, SubItemClickForwarder(listener)))
        } else {
            val adapter: ChooseCategorySubAdapter =
                recyclerView.getAdapter()!! as ChooseCategorySubAdapter
            adapter.setSelectedCategory(selected)
        }
    }

    class SubItemClickForwarder(listener: ExpandableGridAdapter.OnDataSelectedListener<Category>?) :
        ChooseCategorySubAdapter.OnCategorySubItemListener {
        private var listener: ExpandableGridAdapter.OnDataSelectedListener<Category>? = null

        init {
            this.listener = listener
        }

        /**
         * Does nothing when no listener was given.
         */
        override fun onClickSubItem(view: View, data: Category) {
            if (listener != null) {
                listener!!.onSelected(data)
            }
        }
    }
}

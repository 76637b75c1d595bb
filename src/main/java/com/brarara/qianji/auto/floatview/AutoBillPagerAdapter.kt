/*
 * Feeds the floating card's ViewPager. Pages 0 and 1 are five-column grids of category names, each
 * backed by its own CategoryGrid, and page 2 is an AssetSelector. A tap on a category marks it
 * selected in its grid and reports it through onCategorySelected. The card can read the selection
 * per bill type or set it with selectCategory. transferPageView holds the live transfer page while
 * it exists.
 */
package com.brarara.qianji.auto.floatview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Category

/**
 * Pages of the floating card: expense categories (page 0), income categories (page 1) and the
 * transfer accounts (page 2). Each category page keeps one selected category.
 */
class AutoBillPagerAdapter(
    private val context: Context,
    type0: List<Category>,
    type1: List<Category>,
    private val onCategorySelected: (Category) -> Unit,
    private val fromAsset: AssetAccount?,
    private val toAsset: AssetAccount?,
    private val assetListener: AssetSelector.OnAssetChangedListener?
) : PagerAdapter() {

    /**
     * The two grids are created once and outlive their pages, so their selections survive when the
     * pager destroys and recreates a page.
     */
    private val pages = listOf(CategoryGrid(type0), CategoryGrid(type1))
    var transferPageView: AssetSelector? = null
        private set

    override fun getCount(): Int = 3

    /**
     * instantiateItem returns the page view itself, so the view is its own key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = if (position < 2) {
            RecyclerView(context).apply {
                layoutManager = GridLayoutManager(context, 5)
                adapter = pages[position]
            }
        } else {
            AssetSelector(context, assetListener).also {
                // Each new transfer page starts from the accounts given at construction, not from
                // picks made on an earlier instance of the page.
                it.updateAssets(fromAsset, toAsset)
                transferPageView = it
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // Cleared so callers never reach a transfer page that has left the pager.
        if (position == 2) transferPageView = null
    }

    /** The selected category of the page for this bill type: income is page 1, the rest page 0. */
    fun getSelectedCategoryByBillType(type: Int): Category? = pages[if (type == 1) 1 else 0].selected

    fun selectCategory(category: Category) {
        // Type 1 goes to the income grid, and any other type to the expense grid.
        val page = pages[if (category.type == 1) 1 else 0]
        page.select(category)
    }

    private inner class CategoryGrid(private val list: List<Category>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var selected: Category? = null

        fun select(category: Category) {
            // The grid's own instance with the same id is kept when one exists. Otherwise the
            // passed category is stored, though no cell will show it as selected.
            selected = list.firstOrNull { it.id == category.id } ?: category
            // All cells are redrawn so the previous highlight goes away.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val pad = (parent.resources.displayMetrics.density * 10).toInt()
            text.setPadding(pad / 2, pad, pad / 2, pad)
            text.gravity = Gravity.CENTER
            text.maxLines = 1
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = list[position]
            val text = holder.itemView as TextView
            text.text = category.name
            // Matching is by id, so a different instance of the same category still shows as
            // selected.
            val isSelected = selected?.id == category.id
            // The selected cell gets a translucent highlight colour, and the others are cleared
            // because cells are recycled.
            text.setBackgroundColor(if (isSelected) Color.parseColor("#3325A0FF") else Color.TRANSPARENT)
            text.setOnClickListener {
                selected = category
                notifyDataSetChanged()
                // The caller is told after the grid has updated its own selection and requested a
                // redraw.
                onCategorySelected(category)
            }
        }

        override fun getItemCount(): Int = list.size
    }
}

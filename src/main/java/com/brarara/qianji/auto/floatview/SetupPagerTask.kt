/*
 * Builds the floating view's category pager. It loads type 0 and type 1 categories off the calling
 * thread, picks the start page and category from the pending category or the final bill type, and
 * installs a fresh adapter. On first setup only, it also wires the pager and the bill type switch
 * to each other. It shares view state (category, pendingCategory, billType) with the listeners it
 * installs, and it consumes pendingCategory once a target is selected.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.data.db.dbhelper.CategoryDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetupPagerTask(
    private val force: Boolean,
    private val view: AutoBillFloatingView
) {
    private fun setSelectedCategory(category: Category) {
        view.category = category
    }

    /**
     * Called from the switch. It moves the pager and then sets billType with the same mapping as
     * BillTypePageListener; for example, page 2 gives 2 and page 5 gives 0.
     */
    private fun selectPage(page: Int) {
        view.viewPager.currentItem = page
        view.billType = when (page) {
            1 -> 1
            2 -> 2
            else -> 0
        }
        view.refreshBillTypeViews()
    }

    /**
     * Keeps the current category only if it has the requested type and belongs to the current
     * book. Otherwise it takes the list's first entry, or null when the list is empty.
     */
    private fun chosenOrFirst(list: List<Category>, type: Int): Category? {
        val chosen = view.category
        return if (chosen != null && chosen.type == type && chosen.bookId == view.currentBook.bookId) chosen else list.firstOrNull()
    }

    suspend fun run() {
        try {
            val dbHelper = CategoryDbHelper()
            // The two loads run one after the other on the IO dispatcher and share one helper. The
            // code after withContext returns to the caller's dispatcher, where the views are
            // touched.
            val type0 = withContext(Dispatchers.IO) {
                LoadType0CategoriesTask(dbHelper, view).run()
            }
            val type1 = withContext(Dispatchers.IO) {
                LoadType1CategoriesTask(dbHelper, view).run()
            }
            // Unless forced, an empty list stops the setup after showing progress. For example, 0
            // type 0 and 12 type 1 categories end here, and the pager is left untouched.
            if (!force && (type0.isEmpty() || type1.isEmpty())) {
                view.showProgressWhileLoading()
                return
            }
            // Captured before the adapter is replaced, so it distinguishes a first setup (no
            // adapter yet) from a rebuild.
            val adapterNull = view.viewPager.adapter == null
            val finalType = view.getFinalBillType()
            // A pending category chooses the page: type 1 goes to page 1, all-transfer bill types
            // to page 2, anything else to page 0. Without one, bill types 0, 5 and 1 also
            // preselect the first category of their list, unless a category of that type in this
            // book is already chosen, as when a match lands while the pager is being rebuilt.
            val page = if (view.pendingCategory != null) {
                val cate = view.pendingCategory!!
                if (cate.type == 1) 1 else if (Bill.isAllTransfer(finalType)) 2 else 0
            } else when (finalType) {
                0, 5 -> {
                    view.category = chosenOrFirst(type0, 0)
                    0
                }
                1 -> {
                    view.category = chosenOrFirst(type1, 1)
                    1
                }
                else -> if (Bill.isAllTransfer(finalType)) 2 else 0
            }
            // A new adapter is created on every run. It receives the current assets and a listener
            // that writes asset changes back to the view.
            view.viewPager.adapter = AutoBillPagerAdapter(
                view.context,
                type0,
                type1,
                { category -> setSelectedCategory(category) },
                view.fromAsset,
                view.toAsset,
                AssetChangeListener(view)
            )
            // A pending category takes priority over the chosen one. A selection failure is
            // swallowed by runCatching, and the pending category is cleared anyway, so it is
            // applied at most once.
            val target = view.pendingCategory ?: view.category
            if (target != null) {
                runCatching { view.selectCategoryOnPager(target) }
                view.pendingCategory = null
            }
            // On a rebuild the listeners are already attached. Only the page is restored, from the
            // bill type read again after selection; the page computed above goes unused.
            if (!adapterNull) {
                val currentType = view.getFinalBillType()
                val reselectPage = when (currentType) {
                    1 -> 1
                    else -> if (Bill.isAllTransfer(currentType)) 2 else 0
                }
                view.viewPager.currentItem = reselectPage
                return
            }
            // Reached only on first setup, so each listener is added once. Running this on every
            // rebuild would stack duplicate page listeners.
            view.viewPager.addOnPageChangeListener(BillTypePageListener(view))
            view.billTypeButton.setOnSwitchChangedListener { position ->
                selectPage(position)
            }
            // Only pages 1 and 2 move the pager and highlight the switch; page 0 leaves both at
            // their current position.
            if (page != 0) {
                view.viewPager.currentItem = page
                view.billTypeButton.setSelect(page)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

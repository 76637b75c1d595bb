/*
 * Sheet that loads one bill type's categories for a book and lets the user pick one. initViews
 * binds the adapter to the categories list first, then fills that list from the database on the IO
 * dispatcher and refreshes the adapter and the loading and empty views on the main thread.
 * Exclusions and hideSubCategories shape the list, while parentSelectable and subSelectable only
 * decide which taps reach the listener.
 */
package category

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.data.bill.CategoryManager
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.ui.category.delete.CategorySelectAdapter
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sheet listing the categories of one bill type in one book, each parent followed by its
 * sub-categories; a tap hands the category and the book it belongs to to the listener.
 */
class CategoryChooseSheet(
    private val book: Book,
    private val excludedIds: Set<Long>?,
    private val emptyHint: CharSequence?,
    private val hideSubCategories: Boolean,
    private val billType: Int,
    private val parentSelectable: Boolean,
    private val subSelectable: Boolean,
    private val listener: Companion.OnChooseCategoryListener?
) : BaseSheetFragment() {

    companion object {
        interface OnChooseCategoryListener {
            fun onChooseCategory(sheet: CategoryChooseSheet, cate: Category, book: Book?)
        }
    }

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place.
     */
    private val categories = ArrayList<Category>()

    override fun getLayoutResId(): Int = R.layout.cate_select_fragment

    override fun initViews() {
        super.initViews()
        // Parent and sub-categories have separate switches; a tap on a row that is not selectable
        // is ignored.
        val adapter = CategorySelectAdapter(categories) { cate ->
            val selectable = if (cate.isParentCategory) parentSelectable else subSelectable
            if (cate != null && selectable) listener?.onChooseCategory(this, cate, book)
        }
        val list = fview<RecyclerView>(R.id.fragment_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Without a hint the layout's own empty text stays.
        if (!TextUtils.isEmpty(emptyHint)) fview<TextView>(R.id.list_view_empty_tip).text = emptyHint
        lifecycleScope.launch {
            val all = withContext(Dispatchers.IO) {
                CategoryManager().getByType(AccountManager.getInstance().loginUserID, book.bookId, billType, false, true)
            }
            categories.clear()
            for (cate in all) {
                // An excluded parent is dropped together with all its sub-categories.
                if (excludedIds?.contains(cate.id) == true) continue
                categories.add(cate)
                // Sub-categories follow their parent directly: parent A with A1 and A2, with A2
                // excluded, gives A, A1.
                if (!hideSubCategories && cate.isParentCategory && cate.hasSubList()) {
                    cate.subList.filterTo(categories) { excludedIds?.contains(it.id) != true }
                }
            }
            adapter.notifyDataSetChanged()
            // The loading view is hidden only after the load, and the empty tip shows when nothing
            // is left.
            fview<View>(R.id.xloading_layout_layout).visibility = View.GONE
            fview<View>(R.id.list_view_empty_tip).visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}

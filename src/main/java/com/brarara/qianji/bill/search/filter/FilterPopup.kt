/*
 * Shows the bill-search filter popup, where the user picks a type chip, an optional money range
 * and, if there are at least two books, a book. The chip listener and the book adapter callback
 * update typeFilter and bookId as the user taps. Nothing is reported until submit passes the
 * min/max check; then onChooseListener gets the book ID, the type and both amounts, and the popup
 * closes. Books are loaded at construction through a BookManagePresenterImpl.
 */
package com.brarara.qianji.bill.search.filter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.CollectionUtils
import app.device.vendor.DimenUtils
import app.device.vendor.ToastUtils
import com.google.android.material.chip.ChipGroup
import com.brarara.qianji.R
import com.brarara.qianji.book.manager.BookListPresenter
import com.brarara.qianji.book.manager.BookListView
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.book.manager.BookManagePresenterImpl
import com.brarara.qianji.book.choose.BookSingleChooseAdapter
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.filter.filters.BillTypeFilter
import com.brarara.qianji.ui.base.view.a.ListSpacingItemDecoration
import com.brarara.qianji.widget.popup.BasePopup

class FilterPopup(private val context: Context, contentView: View = LayoutInflater.from(context)
    .inflate(R.layout.cpt_filterpanel_layout, null, false)
) : BasePopup(contentView) {

    private lateinit var minMoneyEdit: EditText
    private lateinit var maxMoneyEdit: EditText
    private var bookAdapter: BookSingleChooseAdapter? = null
    private var bookManagePresenter: BookListPresenter? = null
    private var bookPanel: View? = null
    private var bookRecycler: RecyclerView? = null
    /**
     * Starts at -1, the value that all_chip also selects.
     */
    private var typeFilter: BillTypeFilter =
        BillTypeFilter(-1)
    private val bookList = ArrayList<Book>()
    /**
     * Starts at the current book, so a submit without tapping a book reports that book's ID.
     */
    private var bookId: Long = BookManager.getInstance().getCurrentBookId()

    private val checkedChangeListener = object : ChipGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
            // trans_chip gives 2 and repay_chip gives 3. Any other ID, such as View.NO_ID when the
            // selection is cleared, leaves typeFilter unchanged.
            when (checkedId) {
                R.id.all_chip ->
                    typeFilter =
                        BillTypeFilter(-1)
                R.id.expend_chip ->
                    typeFilter =
                        BillTypeFilter(0)
                R.id.income_chip ->
                    typeFilter =
                        BillTypeFilter(1)
                R.id.repay_chip ->
                    typeFilter =
                        BillTypeFilter(3)
                R.id.trans_chip ->
                    typeFilter =
                        BillTypeFilter(2)
            }
        }
    }

    private var onChooseListener: OnChooseListener? = null

    init {
        findView<ChipGroup>(R.id.chip).setOnCheckedChangeListener(checkedChangeListener)
        minMoneyEdit = findView(R.id.min_money_edit)
        maxMoneyEdit = findView(R.id.max_money_edit)
        findViewAndBindClick<View>(R.id.submit_layout, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both fields are parsed, and empty fields count as 0. For example, min 50 with
                // max 20 shows the toast, and so does min 20 with max left empty, because max
                // becomes 0. Non-integer input throws NumberFormatException and also stops the
                // submit.
                try {
                    if (readMinMoney() > readMaxMoney()) {
                        ToastUtils.getInstance().showToast(R.string.invalid_min_max_money)
                        return
                    }
                } catch (e: NumberFormatException) {
                    ToastUtils.getInstance().showToast(R.string.invalid_min_max_money)
                    return
                }
                submit()
            }
        })
        loadBooks()
    }

    fun setOnChooseListener(onChooseListener: OnChooseListener?) {
        this.onChooseListener = onChooseListener
    }

    private fun readMaxMoney(): Int {
        return parseMoney(maxMoneyEdit)
    }

    private fun readMinMoney(): Int {
        return parseMoney(minMoneyEdit)
    }

    private fun loadBooks() {
        // The presenter is created once, so a later call only reloads the list.
        if (bookManagePresenter == null) {
            bookManagePresenter = BookManagePresenterImpl(object : BookListView {
                override fun onGetList(books: List<Book>?, isfromserver: Boolean) {
                    // The list is refilled in place, so it stays the same object the adapter was
                    // built on, and notifyDataSetChanged sees the new contents.
                    bookList.clear()
                    if (CollectionUtils.notEmpty(books)) {
                        bookList.addAll(books!!)
                    }
                    refreshBookList()
                }
            }, false, -1)
        }

        bookManagePresenter!!.loadList(false)
    }

    private fun submit() {
        if (onChooseListener != null)
            onChooseListener!!.onChoose(bookId, typeFilter, readMinMoney(), readMaxMoney())
        dismiss()
    }

    private fun refreshBookList() {
        // With zero or one book there is nothing to choose, so the panel is hidden. Before any
        // refresh has had at least two books, bookPanel and bookRecycler are still null, and the
        // ?. calls do nothing.
        if (bookList.size <= 1) {
            bookPanel?.visibility = View.GONE
            bookRecycler?.visibility = View.GONE
            return
        }

        bookPanel = findView(R.id.book_panel)
        bookRecycler = findView(R.id.book_recy)
        bookPanel!!.visibility = View.VISIBLE
        bookRecycler!!.visibility = View.VISIBLE
        // The adapter, the two-column grid and the spacing decoration are set up once; later
        // refreshes only notify, so the decoration is never added twice.
        if (bookAdapter == null) {
            bookAdapter =
                BookSingleChooseAdapter(bookList, bookId, object : BookSingleChooseAdapter.SingleChooseCallback {
                    override fun onChoose(book: Book) {
                        bookId = book!!.getBookId()
                    }
                })
            bookRecycler!!.layoutManager = GridLayoutManager(context, 2)
            bookRecycler!!.adapter = bookAdapter
            val pix =
                DimenUtils.getDimensionPixel(R.dimen.item_spacing)
            bookRecycler!!.addItemDecoration(ListSpacingItemDecoration(pix, pix))
        } else {
            bookAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Whitespace-only input counts as 0. Anything else goes through toInt, so "12.5" throws
     * NumberFormatException.
     */
    private fun parseMoney(text: EditText): Int {
        val moneyStr = text.text.toString().trim()
        if (TextUtils.isEmpty(moneyStr)) {
            return 0
        }
        return moneyStr.toInt()
    }

    interface OnChooseListener {
        fun onChoose(bookId: Long, typeFilter: BillTypeFilter, minMoney: Int, maxMoney: Int)
    }
}

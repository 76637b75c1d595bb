/*
 * Shows a sheet listing the bills of one category within a date filter, built on
 * AbstractBillListSheet's load flow. newInstance packs the category, date filter and onlyParent
 * flag into arguments, and initViews unpacks them before calling super.initViews so the fields are
 * ready before the base setup runs. loadDataFromDB reads local bills, while loadDataFromAPI
 * fetches from the server, saves successful results to the database, records the refresh time and
 * hands the list to onLoadSuccess. Whether an EditBudgetListener is set decides between showing
 * the edit button or the sort and stat views.
 */
package com.brarara.qianji.bill.billlistsheet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.android.volley.Request
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.storage.db.helper.BillDaoHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.statistics.category.CategoryStatAct
import app.net.RequestListener
import app.volley.VolleyManager
import java.util.Collections

class CategoryBillListSheet : AbstractBillListSheet() {

    companion object {

        fun newInstance(
            initCate: Category,
            onlyParent: Boolean = false,
            dateFilter: DateFilter
        ): CategoryBillListSheet {
            return CategoryBillListSheet().apply {
                this.arguments = Bundle().apply {
                    putParcelable("category", initCate)
                    putParcelable("date_filter", dateFilter)
                    putBoolean("only_parent", onlyParent)
                }
            }
        }
    }

    /**
     * Filled only in initViews from arguments; reading it earlier throws because it is lateinit.
     */
    private lateinit var initCate: Category
    private lateinit var dateFilter: DateFilter
    /**
     * When true, both loaders query by parent category and sort the result by time.
     */
    private var onlyParent: Boolean = false
    private lateinit var editBtn: ImageView

    /**
     * initViews reads this only once, so it must be set through setCallback before the view is
     * built for the edit button to be wired.
     */
    private var callback: EditBudgetListener? = null

    interface EditBudgetListener {
        fun onEditBudget(sheet: CategoryBillListSheet, category: Category)
    }

    /**
     * Sorts the list in place using the order defined by Bill.TimeComparator.
     */
    private fun sortByTime(bills: MutableList<Bill>) {
        Collections.sort(bills, Bill.TimeComparator())
    }

    fun setCallback(callback: EditBudgetListener?) {
        this.callback = callback
    }

    override fun enableDate(): Boolean {
        return true
    }

    /**
     * Returns null unless the filter covers the current month. The key joins start, end and
     * category id, e.g. start 1000, end 2000, id 7 gives cate_bill_1000_2000_7.
     */
    override fun getRefreshTimeKey(): String? {
        if (!this.dateFilter.isCurrentMonth) {
            return null
        }
        return "cate_bill_" + this.dateFilter.startInSecond +"_"+this.dateFilter.endInSecond+"_"+this.initCate.id
    }

    override fun getTitle(): String {
        return this.initCate.name
    }

    /**
     * Sorting, and the stat button below, are offered only when no EditBudgetListener is set.
     */
    override fun enableSort(): Boolean {
        return this.callback == null
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_cate_bills
    }

    override fun initViews() {
        arguments?.let {
            // The non-null assertions throw if an argument is missing; if arguments itself is
            // null, these lateinit fields stay unset.
            this.initCate = it.getParcelable("category")!!
            this.dateFilter = it.getParcelable("date_filter")!!
            this.onlyParent = it.getBoolean("only_parent")
        }
        super.initViews()

        // The button is made visible and clickable only when a callback exists; otherwise it keeps
        // whatever visibility the layout gives it.
        this.editBtn = fview(R.id.image) as ImageView
        this.editBtn.apply {
            if (null != this@CategoryBillListSheet.callback) {
                this.visibility = View.VISIBLE
                this.setOnClickListener {
                    this@CategoryBillListSheet.callback?.onEditBudget(
                        this@CategoryBillListSheet,
                        this@CategoryBillListSheet.initCate
                    )
                }
            }
        }

        this.getSortView()?.apply {
            this.visibility = if (enableSort()) View.VISIBLE else View.GONE
        }
        // Opens CategoryStatAct with the category passed under the "data" extra.
        this.fview<View>(R.id.stat).apply {
            if (enableSort()) {
                this.visibility = View.VISIBLE
                this.setOnClickListener {
                    val intent = Intent(it.context, CategoryStatAct::class.java)
                    intent.putExtra("data", this@CategoryBillListSheet.initCate)
                    this@CategoryBillListSheet.startActivity(intent)
                }
            } else {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * 从服务器获取数据
     *
     */
    override fun loadDataFromAPI() {
        // onExecuteRequest persists successful responses and records the refresh time, while
        // onFinish pushes the list into the sheet and clears the loading state.
        val listener = object : RequestListener<ListResponse<Bill>>() {

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                this@CategoryBillListSheet.onLoadFail()
            }

            override fun onExecuteRequest(response: ListResponse<Bill>?) {
                super.onExecuteRequest(response)
                if (response != null && response.isSuccess) {
                    BillDaoHelper().saveList(response.data, false)

                    this@CategoryBillListSheet.recordRefreshTime()
                }
            }

            override fun onFinish(bean: ListResponse<Bill>) {
                super.onFinish(bean)
                val billList = bean.data

                // Only the parent-category result is sorted here, matching the parent branch of
                // loadDataFromDB.
                if (this@CategoryBillListSheet.onlyParent) {
                    this@CategoryBillListSheet.sortByTime(billList)
                }
                this@CategoryBillListSheet.onLoadSuccess(billList)
                this@CategoryBillListSheet.setLoading(false)
            }
        }

        val request: Request<*>?
        if (this.onlyParent) {
            request = BillApi().listbyParentCate(
                this.dateFilter, this.initCate.id, listener
            )
        } else {
            request = BillApi().listbycate(this.dateFilter, this.initCate.id, listener)
        }

        // The request is tagged with this sheet's hashCode.
        VolleyManager.runRequest(request, this.hashCode())
    }

    /**
     * Both branches query the current book and the logged-in user over the filter's start and end
     * seconds for this category. Only the parent-category branch is re-sorted by time.
     */
    override fun loadDataFromDB(): List<Bill> {
        if (this.onlyParent) {
            var bills = BillDaoHelper().getListByParentCateIdForBudget(
                BookManager.getInstance().getCurrentBookId(), -1,
                this.dateFilter.startInSecond, this.dateFilter.endInSecond,
                AccountManager.getInstance().loginUserID,
                this.initCate.id
            )
            sortByTime(bills)
            return bills
        } else {
            var bills = BillDaoHelper().getListByTime(
                BookManager.getInstance().getCurrentBookId(), -1,
                this.dateFilter.startInSecond, this.dateFilter.endInSecond,
                AccountManager.getInstance().loginUserID,
                this.initCate.id, true, null
            )
            return bills
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

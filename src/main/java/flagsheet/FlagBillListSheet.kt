/*
 * Lists a category's bills that carry one flag within a date range, in a bill list sheet titled
 * with a precomputed total. newInstance puts the filters, total and type into the arguments, and
 * initViews reads them back before the base class sets up. Bills come either from the server by
 * date and category id or from the local database by user, book, category and date. Both paths
 * pass through flagged, which keeps only bills with the flag that type selects.
 */
package flagsheet

import android.os.Bundle
import app.net.RequestListener
import app.ui.dialog.ViewAnimUtils
import app.volley.VolleyManager
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.bill.billlistsheet.AbstractBillListSheet
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.CategoryFilter
import com.brarara.qianji.filter.filters.DateFilter

/**
 * The flagged bills of a category in a date range: those left out of the budget (type 1) or out of
 * the statistics (type 2), titled with their total.
 */
class FlagBillListSheet : AbstractBillListSheet() {

    companion object {
        fun newInstance(
            dateFilter: DateFilter,
            bookFilter: BookFilter,
            totalFlagBudget: Double,
            totalFlagCount: Double,
            type: Int,
            categoryFilter: CategoryFilter
        ): FlagBillListSheet {
            return FlagBillListSheet().apply {
                arguments = Bundle().apply {
                    putParcelable("date_filter", dateFilter)
                    putParcelable("book_filter", bookFilter)
                    // Only the total matching type is kept: type 1 takes totalFlagBudget, and any
                    // other type takes totalFlagCount.
                    putDouble("total", if (type == 1) totalFlagBudget else totalFlagCount)
                    putInt("type", type)
                    // Only the filter's first category is passed on, since the sheet lists one
                    // category.
                    putParcelable("category", categoryFilter.first())
                }
            }
        }
    }

    private lateinit var dateFilter: DateFilter
    private lateinit var bookFilter: BookFilter
    private lateinit var category: Category
    /**
     * Stays 1 until arguments are read; any value other than 1 selects the count flag throughout.
     */
    private var type = 1
    private var total = 0.0

    override fun enableDate(): Boolean = true

    override fun getRefreshTimeKey(): String? = null

    /**
     * The label chosen by type, a space, then the total formatted in the base currency.
     */
    override fun getTitle(): String {
        val name = getString(if (type == 1) R.string.stat_flag_budget else R.string.stat_flag_count)
        return name + " " + ViewAnimUtils.formatMoneyInBase(total)
    }

    override fun initViews() {
        // Read before super.initViews so the lateinit fields are set before the base setup runs,
        // since reading an unset one throws; with no arguments, this block is skipped.
        arguments?.let {
            dateFilter = it.getParcelable("date_filter")!!
            bookFilter = it.getParcelable("book_filter")!!
            category = it.getParcelable("category")!!
            type = it.getInt("type")
            total = it.getDouble("total")
        }
        super.initViews()
    }

    private fun flagged(bills: List<Bill>): List<Bill> {
        // Type 1 keeps bills marked as not in the budget; any other type keeps those marked as not
        // counted.
        return bills.filter { if (type == 1) it.isNotBudget else it.isNotCount }
    }

    override fun loadDataFromAPI() {
        val listener = object : RequestListener<ListResponse<Bill>>() {
            // Base handling runs first, then the sheet is told the load failed.
            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                onLoadFail()
            }

            override fun onFinish(bean: ListResponse<Bill>) {
                super.onFinish(bean)
                // The server list is filtered the same way as the database list, then loading
                // ends.
                onLoadSuccess(flagged(bean.data))
                setLoading(false)
            }
        }
        // The request is tagged with this sheet's hash code; the server query takes only the date
        // filter and category id, not the book filter used by the database path.
        VolleyManager.runRequest(BillApi().listbycate(dateFilter, category.id, listener), hashCode())
    }

    /**
     * Local query for the logged-in user in the first book of the filter.
     */
    override fun loadDataFromDB(): List<Bill> {
        return flagged(
            BillDbHelper().listByCategory(
                AccountManager.getInstance().loginUserID, bookFilter.first, category, dateFilter, true
            )
        )
    }
}

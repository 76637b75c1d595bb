/*
 * Shows a sheet of the bills recorded on one day. newInstance stores the day in seconds plus an
 * optional BookFilter, and initViews falls back to a filter for the current book when none was
 * given. loadDataFromDB reads that day from the local database. loadDataFromAPI asks the server
 * with a month filter narrowed to the single day, saves successful results and records the refresh
 * time before passing the list to onLoadSuccess.
 */
package com.brarara.qianji.bill.billlistsheet

import android.os.Bundle
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.storage.db.helper.BillDaoHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.DateFilter
import app.device.vendor.DateUtils
import app.net.RequestListener
import app.volley.VolleyManager
import java.util.Calendar

class DailyBillListSheet : AbstractBillListSheet() {

    /**
     * Day timestamp in seconds; it is multiplied by 1000 wherever milliseconds are needed.
     */
    private var dayTime: Long = 0

    /**
     * Always assigned in initViews, either from arguments or from the current book.
     */
    private lateinit var bookFilter: BookFilter

    companion object {

        fun newInstance(time: Long, bookFilter: BookFilter? = null): DailyBillListSheet {
            return DailyBillListSheet().apply {
                this.arguments = Bundle().apply {
                    putLong("day_time", time)

                    if (null != bookFilter)
                        this.putParcelable("book_filter", bookFilter)
                }
            }
        }
    }

    override fun enableDate(): Boolean {
        return false
    }

    override fun getRefreshTimeKey(): String? {
        // Only today's list gets a refresh key, so other days return null.
        if (!DateUtils.isSameDay(this.dayTime * 1000, System.currentTimeMillis())) {
            return null
        }
        val calendar = Calendar.getInstance().apply {
            this.timeInMillis = dayTime * 1000
        }
        // Calendar.MONTH is zero-based, hence the +1 so January is written as 1 in the key.
        return "daily_bill_" + calendar[Calendar.YEAR] + "_" + (calendar[Calendar.MONTH] + 1) + "_" + calendar[Calendar.DAY_OF_MONTH]
    }

    override fun getTitle(): String {
        return DateUtils.formatDate(this.dayTime * 1000)
    }

    override fun initViews() {
        arguments?.let {
            this.dayTime = it.getLong("day_time")

            // The book filter argument is optional, so when it is absent the current book id is
            // used.
            var filter: BookFilter? = it.getParcelable("book_filter")
            if (null == filter) {
                filter =
                    BookFilter.valueOf(BookManager.getInstance().getCurrentBookId())
            }
            this.bookFilter = filter!!
        }

        super.initViews()
    }

    override fun loadDataFromAPI() {
        val listener = object : RequestListener<ListResponse<Bill>>() {

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                this@DailyBillListSheet.onLoadFail()
            }

            override fun onExecuteRequest(response: ListResponse<Bill>?) {
                super.onExecuteRequest(response)
                if (response != null && response.isSuccess) {
                    BillDaoHelper().saveList(response.data, false)
                    this@DailyBillListSheet.recordRefreshTime()
                }
            }

            override fun onFinish(bean: ListResponse<Bill>) {
                super.onFinish(bean)
                val billList = bean.data
                this@DailyBillListSheet.onLoadSuccess(billList)
                this@DailyBillListSheet.setLoading(false)
            }
        }

        // A month filter is created and then narrowed to the single day stored in dayTime.
        val dateFilter = DateFilter.newMonthFilter()
        dateFilter.setSingleDayFilter(this.dayTime)
        val request = BillApi().listbyday(
            bookFilter, dateFilter, listener
        )

        VolleyManager.runRequest(request, this.hashCode())
    }

    /**
     * Passes the same book filter and day as the API path, together with the logged-in user and a
     * StatBillChecker.
     */
    override fun loadDataFromDB(): List<Bill> {
        return BillDaoHelper().getListByDay(
            bookFilter, -1,
            this.dayTime,
            AccountManager.getInstance().loginUserID,
            true, BillDaoHelper.StatBillChecker()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

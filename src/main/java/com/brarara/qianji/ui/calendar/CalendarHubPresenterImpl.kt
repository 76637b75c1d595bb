/*
 * Drives a calendar screen's data. switchMonth runs on a background thread: it reads the month's
 * bills, credit accounts, the selected day's bills and the day statistics from BillRepository,
 * builds a map of calendar cells, and posts everything through a weak-referenced handler to
 * showDateData. When the month has no local bills or its refresh time has expired, loadMonthBills
 * fetches the month from BillApi, saves it, and sends the view a second onGetData with the last
 * flag true. switchDate posts one day's bills separately. curCalendar is set only by switchMonth
 * and read by the later steps, so switchMonth must run first.
 */
package com.brarara.qianji.ui.calendar

import android.os.Message
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.device.vendor.FunctionUtils
import app.net.RequestListener
import app.ui.dialog.CollectionUtils
import com.brarara.qianji.AppHelper
import com.brarara.qianji.R
import com.brarara.qianji.bill.BaseBillPresenter
import com.brarara.qianji.bill.http.BillApi
import com.brarara.qianji.bill.http.BillSyncData
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.db.dao.asset.AssetDaoHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.statistics.bill.bean.DayStat
import java.util.Calendar

class CalendarHubPresenterImpl(view: CalendarDataView) : BaseBillPresenter<CalendarDataView>(view), CalendarPresenter {
    private val messageHandler: MessageHandler
    /**
     * Holds the same Calendar object passed to switchMonth, not a copy; reading it before
     * switchMonth throws UninitializedPropertyAccessException.
     */
    private lateinit var curCalendar: Calendar

    /**
     * 信用卡账户
     */
    private fun loadCreditAccounts(): List<AssetAccount> {
        val now = Calendar.getInstance()
        // Credit due dates are shown only for the current month: viewing the month that contains
        // today returns the credit assets; any other month returns an empty list.
        val needCheckCreditAccount = curCalendar[Calendar.YEAR] == now[Calendar.YEAR] && curCalendar[Calendar.MONTH] == now[Calendar.MONTH]
        return if (needCheckCreditAccount) AssetDaoHelper().listCreditAssetForCalendarHub(AccountManager.getInstance().loginUserID) else ArrayList()
    }

    override fun switchDate(cal: Calendar) {
        // Unlike switchMonth, the query runs on the caller's thread; only the delivery goes
        // through the handler. The time is converted from milliseconds to seconds.
        val data = BillRepository().getListByDay(
                BookFilter.valueOf(BookManager.getInstance().currentBookId),
                -1, cal.timeInMillis / 1000,
                AccountManager.getInstance().loginUserID,
                true, null)
        val message = messageHandler.obtainMessage()
        message.what = MSG_SWICTH_DATE
        message.obj = data
        message.sendToTarget()
    }

    override fun switchMonth(cal: Calendar) {
        this.curCalendar = cal
        ThreadUtils.execute {
            val year = cal[Calendar.YEAR]
            // Calendar.MONTH is zero-based, so January (0) becomes 1 here and in every other month
            // conversion below.
            val month = cal[Calendar.MONTH] + 1
            val repository = BillRepository()
            val billList = repository.getBillListOfMonth(year, month, AccountManager.getInstance().loginUserID)
            val creditAccountList = loadCreditAccounts()

            //日数据
            val listByDay = repository.getListByDay(
                    BookFilter.valueOf(BookManager.getInstance().currentBookId),
                    -1, cal.timeInMillis / 1000,
                    AccountManager.getInstance().loginUserID,
                    true, null)

            //月统计
            val filter = DateFilter.newMonthFilter()
            filter.setMonthFilter(cal)
            val stat = repository.processStat(
                    filter,
                    billList, filter.startInSecond, filter.endInSecond)
            // Loads from the server when nothing is stored locally or when more than 43200000 ms
            // (12 hours) have passed since the time recorded under this year-and-month key.
            // loadMonthBills records that time after a successful sync.
            val needLoadBills = CollectionUtils.isEmpty(billList)
                    || AppHelper.timeoutApp("month_bill_ref_time_${year}_$month",
                    43200000L)
            val mapData = buildDateMap(stat.dayStatistics, creditAccountList)
            // The element order must match the indices MessageHandler reads: 0 year, 1 month, 2
            // cell map, 3 credit accounts, 4 day bills, 5 reload flag.
            val msgData: Array<Any?> = arrayOf(year, month, mapData, creditAccountList, listByDay, needLoadBills)
            val message = messageHandler.obtainMessage()
            message.what = MSG_SWICTH_MONTH
            message.obj = msgData
            // Delivered after a 200 ms delay rather than immediately.
            messageHandler.sendMessageDelayed(message, 200)
        }
    }

    /**
     * Each DayStat becomes a cell keyed by its toString(). Then each credit account with a
     * positive pay date marks that day of curCalendar's month with the "bills" text, either on the
     * existing cell or on a new one. A null or empty stat list returns before any due dates are
     * added.
     */
    private fun buildDateMap(dayStatList: List<DayStat>?, creditAccountList: List<AssetAccount>?): HashMap<String, com.haibin.calendarview.Calendar> {
        val map = HashMap<String, com.haibin.calendarview.Calendar>()
        if (CollectionUtils.isEmpty(dayStatList)) {
            return map
        }
        val cal = Calendar.getInstance()
        var item: com.haibin.calendarview.Calendar
        for (stat in dayStatList!!) {
            // The stat time is in seconds; multiplying by 1000 gives the milliseconds Calendar
            // expects.
            cal.timeInMillis = stat.dateTime * 1000
            item = buildDateItem(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH], stat)
            map[item.toString()] = item
        }

        val billDesc = FunctionUtils.getString(R.string.bills)
        if (creditAccountList != null) {
            for (creditAccount in creditAccountList) {
                // A missing creditInfo counts as pay date 0 and is skipped by the check below.
                val payDate = creditAccount.creditInfo?.paydate ?: 0
                if (payDate > 0) {
                    val itemPay = com.haibin.calendarview.Calendar()
                    itemPay.year = curCalendar[Calendar.YEAR]
                    itemPay.month = curCalendar[Calendar.MONTH] + 1
                    itemPay.day = payDate
                    val key = itemPay.toString()
                    // On a day that already has a stat cell, only the scheme text is replaced; the
                    // Scheme object carrying the DayStat stays attached.
                    if (map.containsKey(key)) {
                        map[key]!!.scheme = billDesc
                    } else {
                        itemPay.scheme = billDesc
                        map[key] = itemPay
                    }
                }
            }
        }
        return map
    }

    /**
     * The cell's scheme text is a single space. The attached Scheme holds the DayStat only when
     * spend or income is above zero; otherwise its obj stays unset.
     */
    private fun buildDateItem(year: Int, month: Int, day: Int, stat: DayStat): com.haibin.calendarview.Calendar {
        val item = com.haibin.calendarview.Calendar()
        item.year = year
        item.month = month
        item.day = day
        val scheme = com.haibin.calendarview.Calendar.Scheme()
        if (stat.allSpend > 0 || stat.allIncome > 0) {
            scheme.obj = stat
        }
        item.scheme = " "
        item.addScheme(scheme)
        return item
    }

    private fun showDateData(year: Int, month: Int, calendarObjMap: HashMap<String, com.haibin.calendarview.Calendar>, creditAccountList: List<AssetAccount>?,
                             dailyBillList: List<Bill>?, needLoadBills: Boolean) {
        // This first delivery reflects local data, so the last flag is false. A server reload
        // later calls onGetData again with true.
        view?.onGetData(year, month, calendarObjMap, creditAccountList, dailyBillList, false)
        if (needLoadBills) {
            // Year and month are taken from curCalendar, not from the arguments. If switchMonth
            // ran again before this message arrived, they refer to the newer month.
            loadMonthBills(AccountManager.getInstance().loginUserID, curCalendar[Calendar.YEAR], curCalendar[Calendar.MONTH] + 1)
        }
    }

    /**
     * 加载具体某个月份的数据
     */
    private fun loadMonthBills(userid: String, year: Int, month: Int) {
        executeRequest(BillApi().list(year, month, null, false,
                object : RequestListener<BillSyncData?>() {
                    // Kept on the listener so onExecuteRequest can fill it and onFinish can read
                    // it. It stays empty when the response fails or the user is logged out.
                    var dailyBillList: List<Bill> = emptyList()
                    override fun onError(code: Int, error: String?) {
                        super.onError(code, error)
                        if (view != null) view.onGetDataError()
                    }

                    override fun onExecuteRequest(data: BillSyncData?) {
                        super.onExecuteRequest(data)
                        // The response is saved only when it reports success and a user is still
                        // logged in.
                        if (data!!.isSuccess && AccountManager.getInstance().isLogin) {
                            val repository = BillRepository()
                            repository.saveSyncedResult(data.syncResult)
                            repository.saveMonthBillList(data.data, year, month, userid)
                            BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.sync_count")
                            // Resets the 12-hour window that switchMonth checks for this month.
                            AppHelper.recordTimeApp("month_bill_ref_time_${year}_$month")

                            //日数据
                            dailyBillList = repository.getListByDay(
                                    BookFilter.valueOf(BookManager.getInstance().currentBookId),
                                    -1, curCalendar.timeInMillis / 1000,
                                    userid,
                                    true, null)
                        }
                    }

                    // Runs after onExecuteRequest and rebuilds the statistics from the response's
                    // bill list. It passes null credit accounts and the day bills collected above
                    // to the view.
                    override fun onFinish(data: BillSyncData?) {
                        super.onFinish(data)

                        //月统计
                        val filter = DateFilter.newMonthFilter().setMonthFilter(curCalendar)
                        val repository = BillRepository()
                        val stat = repository.processStat(
                                filter,
                                data!!.data, filter.startInSecond, filter.endInSecond)
                        val mapData = buildDateMap(stat.dayStatistics, loadCreditAccounts())
                        if (view != null) {
                            view.onGetData(year, month, mapData, null, dailyBillList, true)
                        }
                    }
                }))
    }

    companion object {
        const val MSG_SWICTH_MONTH = 0x111
        const val MSG_SWICTH_DATE = 0x112

        /**
         * The presenter is held through WeakHandler; once ref returns null, incoming messages are
         * dropped.
         */
        class MessageHandler(ref: CalendarHubPresenterImpl) : WeakHandler<CalendarHubPresenterImpl>(ref) {
            override fun onMessage(msg: Message) {
                val what = msg.what
                if (what == MSG_SWICTH_MONTH) {
                    // This unchecked cast depends on the array layout built in switchMonth.
                    val data = msg.obj as Array<Any>
                    val presenter = ref
                    if (presenter == null) return
                    val year = data[0] as Int
                    val month = data[1] as Int
                    val calendarObjMap = data[2] as HashMap<String, com.haibin.calendarview.Calendar>
                    val creditAccountList = data[3] as List<AssetAccount>
                    val dailyBillList = data[4] as List<Bill>
                    val needLoadBills = data[5] as Boolean
                    presenter.showDateData(year, month, calendarObjMap, creditAccountList, dailyBillList, needLoadBills)
                } else if (what == MSG_SWICTH_DATE) {
                    val presenter = ref
                    if (presenter == null) return
                    val view = presenter.view
                    if (view != null) {
                        // The day list is cast from msg.obj as posted by switchDate; the false
                        // flag matches the local-only delivery used in showDateData.
                        view.onGetDailyData(msg.obj as List<Bill>, false)
                    }
                }
            }

        }
    }

    init {
        // Created during construction, so switchDate and switchMonth can post messages as soon as
        // the presenter exists.
        messageHandler = MessageHandler(this)
    }
}

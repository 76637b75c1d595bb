/*
 * Shows a statistics header above a bill list, made of a title, an action button and content
 * inflated from a ViewStub. bindDailyStat and bindCalendarView set displayMode, inflate content
 * when the mode changes, and bind it only when the content holder has the expected type. The
 * action button opens an ActionSheet whose choices write to DailyStatConfig and then send a
 * broadcast so that other views can update.
 */
package com.brarara.qianji.ui.bill.adapter.holder

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import com.brarara.qianji.R
import com.brarara.qianji.bill.mainlist.DailyStatConfig
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.statistics.bill.bean.DailyStatList
import com.brarara.qianji.statistics.bill.bean.DayStat
import com.brarara.qianji.ui.sheet.ActionSheet
import com.brarara.qianji.ui.sheet.ActionSheetListener
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder
import com.gartedor.free2017.view.sheet.BaseSheetFragment

class StatHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

    companion object {
        const val MODE_NONE = -1
        const val MODE_DAILY = 1
        const val MODE_CALENDAR = 2
    }

    private val titleView: TextView
    /**
     * Starting at MODE_NONE means the first bind of either kind always inflates the content.
     */
    private var displayMode: Int = MODE_NONE
    private var currentContent: BaseViewHolder? = null

    init {
        titleView = fview(R.id.title_view)

        fview<View>(R.id.action_view).setOnClickListener(StatHeaderClickListener(itemView))
    }

    private fun inflateContent() {
        // ViewStub.inflate puts the inflated layout in place of the stub and returns it.
        val view = fview<ViewStub>(R.id.content_view_stub).inflate()
        currentContent = DailyBarChartViewHolder(view)
    }

    fun bindCalendarView(dayStatList: List<DayStat>) {
        if (displayMode != MODE_CALENDAR) {
            displayMode = MODE_CALENDAR
            inflateContent()
        }
        val viewHolder = currentContent

        if (viewHolder is CalendarViewHolder) {
            viewHolder.bind(0, 0, dayStatList)
        }
    }

    fun bindDailyStat(dailyStat: DailyStatList, days: Int, incomeSum: Int, expenseSum: Int) {
        if (displayMode != MODE_DAILY) {
            displayMode = MODE_DAILY
            inflateContent()
        }
        val viewHolder = currentContent

        if (viewHolder is DailyBarChartViewHolder) {
            viewHolder.bind(dailyStat, days)
            // The day count fills the format string, so a seven-day chart puts 7 into the title.
            val format = String.format(FunctionUtils.getString(R.string.daily_stat_view_holder_title), days)
            titleView.text = format
        }
    }

    class StatHeaderClickListener(private val view: View) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The first option depends on the stored count: at 7 it sets newDayCount to 15, at 15
            // it sets it to 7, and any other count adds no day-count option and leaves newDayCount
            // at -1.
            val dayCount = DailyStatConfig.INSTANCE.getWeekStatDayCount()
            val titleList = ArrayList<String>()
            var newDayCount = -1
            if (dayCount == 7) {
                titleList.add(FunctionUtils.getString(R.string.title_change_daily_stat_15))
                newDayCount = 15
            } else if (dayCount == 15) {
                titleList.add(FunctionUtils.getString(R.string.title_change_daily_stat_31))
                newDayCount = 7
            }

            titleList.add(FunctionUtils.getString(R.string.title_change_daily_stat_chart))
            titleList.add(FunctionUtils.getString(R.string.title_change_daily_stat_record))
            titleList.add(FunctionUtils.getString(R.string.title_digit_card_hide_daily_stat))

            // Only the title list and the item listener are passed; the other arguments are null.
            val sheet = ActionSheet(
                    titleList,
                    null,
                    null,
                    null,
                    StatHeaderClickListener.WeekStatOptionListener(newDayCount), null)

            // Without a FragmentActivity as context, the sheet is not shown and the click does
            // nothing.
            if (view.context is FragmentActivity) {
                (view.context as FragmentActivity).let { sheet.show(it.supportFragmentManager, "list-option-sheet") }
            }
        }

        class WeekStatOptionListener(internal var newDayCount: Int) : ActionSheetListener {

            override fun onItemClick(dialog: BaseSheetFragment, v: View,
                                     item: CharSequence?, position: Int) {
                // Dismissing with state loss allowed avoids an exception when the activity has
                // already saved its state.
                dialog.dismissAllowingStateLoss()

                // Positions map to fixed actions: 0 sets the day count, 1 and 2 set dailyStatType
                // to 1 or 2, and 3 hides the daily stat after a toast.
                when (position) {
                    0 -> DailyStatConfig.INSTANCE.setDailyStatDayCount(newDayCount)
                    1 -> DailyStatConfig.INSTANCE.dailyStatType = 1
                    2 -> DailyStatConfig.INSTANCE.dailyStatType = 2
                    3 -> {
                        ToastUtils.getInstance().show(R.string.toast_digit_card_daily_stat_hide)
                        DailyStatConfig.INSTANCE.hideDailyStat()
                    }
                }

                //broadcast notify to other view
                BroadcastSender.sendEmptyAction("com.free2017.broadcastmain.show_weekly_stat")
            }
        }

    }

}

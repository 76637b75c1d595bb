/*
 * Adapts the date range sheet to the popup-style calls the search screen makes: showAsDropDown
 * creates and shows a new sheet, chosen filters go to the OnChooseListener, and the sheet's
 * destruction is reported through the PopupWindow dismiss listener. The listeners are read when
 * the sheet fires, so setting them after showing still takes effect.
 */
package com.brarara.qianji.bill.search.filter

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.timefilter.TimeFilterPanel as DateFilterSheet
import com.gartedor.free2017.view.sheet.BaseSheetFragment

/**
 * The search screen's time filter. It opens the date range sheet of the time filter (presets and a
 * custom range) from the time tab, under the popup calls the screen makes.
 */
class TimeFilterPanel(private val context: Context) {

    interface OnChooseListener {
        fun onChoose(filter: DateFilter)
    }

    private var chooseListener: OnChooseListener? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var sheet: DateFilterSheet? = null

    fun setOnChooseTimeListener(listener: OnChooseListener) {
        chooseListener = listener
    }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        dismissListener = listener
    }

    fun isShowing(): Boolean {
        // True only while the latest sheet is added to its fragment manager; once it is destroyed
        // the kept reference reports false.
        return sheet?.isAdded == true
    }

    /**
     * The anchor only gives the screen; the sheet rises from the bottom.
     */
    fun showAsDropDown(anchor: View?) {
        // A call while a sheet is up does nothing, so at most one sheet is shown.
        if (isShowing()) return
        val panel = DateFilterSheet(object : DateFilterSheet.DateChooseListener {
            override fun onChoose(panel: BaseSheetFragment, filter: DateFilter) {
                chooseListener?.onChoose(filter)
            }
        })
        // ON_DESTROY follows every way the sheet closes, whether a choice, back or dismiss(), so
        // the dismiss listener hears each one.
        panel.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                dismissListener?.onDismiss()
            }
        })
        sheet = panel
        // The context has to be a FragmentActivity; any other context throws ClassCastException
        // here.
        panel.show((context as FragmentActivity).supportFragmentManager, "search_time_filter")
    }

    fun dismiss() {
        if (isShowing()) {
            sheet?.dismiss()
        }
    }
}

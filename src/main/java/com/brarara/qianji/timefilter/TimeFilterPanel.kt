/*
 * Shows a bottom sheet where the user picks a date range, either from preset chips or from a
 * custom start and end date, and passes the resulting DateFilter to chooseListener after
 * dismissing itself. The chip listener reuses the one shared dateFilter, while the custom confirm
 * button builds a new filter. Each date-picker confirmation stores its date in customStartDate or
 * customEndDate and rewrites the matching text field. The text watchers then show the confirm
 * button only once both dates exist. Picking a custom date also clears any checked chip without
 * triggering a preset.
 */
package com.brarara.qianji.timefilter

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.chip.ChipGroup
import com.brarara.qianji.R
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.ui.view.choosedate.ChooseDateView
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import java.util.Calendar
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import app.device.vendor.DateUtils
import app.log.Logger
import app.device.vendor.ToastUtils

class TimeFilterPanel(var chooseListener: DateChooseListener? = null) : BaseSheetFragment() {
  interface DateChooseListener {
    fun onChoose(panel: BaseSheetFragment, filter: DateFilter)
  }

  /**
   * Each preset chip overwrites settings on this one object, and the listener receives this same
   * instance every time.
   */
  private val dateFilter: DateFilter = DateFilter.newMonthFilter()

  /**
   * These stay null until the user confirms a date in the picker. The confirm button is hidden and
   * the confirm click is rejected while either one is null.
   */
  private var customStartDate: Calendar? = null
  private var customEndDate: Calendar? = null

  private lateinit var customStart: TextView
  private lateinit var customEnd: TextView
  private lateinit var confirmBtn: View
  private lateinit var radioGroup: ChipGroup

  override fun getLayoutResId(): Int = R.layout.panel_date_filter

  override fun initViews() {
    super.initViews()

    radioGroup = fview<ChipGroup>(R.id.date_radio_group)
    radioGroup.setOnCheckedChangeListener(checkListener)
    // The non-null assertion and cast require the layout to contain this view as a TextView;
    // otherwise setup throws.
    customStart = findViewWithClick<View>(R.id.date_custom_start) {
      showDatePicker(true)
    }!! as TextView
    customEnd = findViewWithClick<View>(R.id.date_custom_end) {
      showDatePicker(false)
    }!! as TextView
    customStart.hint = " ${context?.getString(R.string.start_date)} "
    customEnd.hint = " ${context?.getString(R.string.end_date)} "
    // Rejects a missing date or an end before the start with a toast. Equal days pass because the
    // start is snapped to the start of its day and the end to the end of its day.
    confirmBtn = findViewWithClick(R.id.date_custom_confirm) {
      val start = customStartDate
      val end = customEndDate
      if (start == null || end == null || end.before(start)) {
        ToastUtils.getInstance().show(R.string.str_datepicker_wrong_date_range)
        return@findViewWithClick
      }

      val dateFilter = DateFilter.newMonthFilter()
      val date1 = Calendar.getInstance().apply {
        timeInMillis = start.timeInMillis
      }
      val date2 = Calendar.getInstance().apply {
        timeInMillis = end.timeInMillis
      }
      dateFilter.setTimeRangeFilter(date1, date2)
      applyFilter(dateFilter)
    }!!
    // These watchers run after refreshCustomDateTexts changes the text. For example, after picking
    // only a start date, the button stays hidden.
    customStart.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        if (customStartDate == null || customEndDate == null) {
          ViewAnimUtils.hideView(confirmBtn)
        } else {
          ViewAnimUtils.showView(confirmBtn)
        }
      }
    })
    customEnd.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        if (customStartDate == null || customEndDate == null) {
          ViewAnimUtils.hideView(confirmBtn)
        } else {
          ViewAnimUtils.showView(confirmBtn)
        }
      }
    })
  }

  /**
   * A null date gives empty text, so the spaced hint set in initViews shows instead.
   */
  private fun refreshCustomDateTexts() {
    customStart.text = customStartDate?.let {
      DateUtils.formatDate(it)
    } ?: ""
    customEnd.text = customEndDate?.let {
      DateUtils.formatDate(it)
    } ?: ""
  }

  /**
   * Dismisses the sheet first, then notifies the listener, if one is set.
   */
  private fun applyFilter(filter: DateFilter) {
    dismiss()
    chooseListener?.onChoose(this, filter)
  }

  private fun showDatePicker(isStart: Boolean) {
    // The picker opens on the previously chosen date for this field, or today if none is set.
    val current = if (isStart) {
      customStartDate ?: Calendar.getInstance()
    } else {
      customEndDate ?: Calendar.getInstance()
    }

    val chooseDateLayout =
      LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null) as ChooseDateView
    chooseDateLayout.setEnableTime(false)

    val dialogBuilder = DialogHelper
      .buildBaseDialog(context!!)
      .setPositiveButton(R.string.ok) { _, _ ->
        val selectedDate = if (isStart) {
          // A fresh Calendar replaces the stored one on each confirmation. Only the year, month
          // and day are copied from the picker, and the time of day is normalized below.
          customStartDate = Calendar.getInstance()
          customStartDate!!
        } else {
          customEndDate = Calendar.getInstance()
          customEndDate!!
        }
        selectedDate.set(Calendar.YEAR, chooseDateLayout.year)
        selectedDate.set(Calendar.MONTH, chooseDateLayout.month)
        selectedDate.set(Calendar.DAY_OF_MONTH, chooseDateLayout.dayOfMonth)
        // Snapping the start to the start of its day and the end to the end of its day makes the
        // range cover both whole days.
        if (isStart) {
          selectedDate.timeInMillis = DateUtils.dayStartMillis(selectedDate.timeInMillis)
        } else {
          selectedDate.timeInMillis = DateUtils.dayEndMillis(selectedDate.timeInMillis)
        }
        refreshCustomDateTexts()
        // A custom range replaces the presets: clear the chips without firing the listener
        radioGroup.setOnCheckedChangeListener(null)
        radioGroup.clearCheck()
        radioGroup.setOnCheckedChangeListener(checkListener)
        // Marks both custom fields as active, since the range no longer comes from a chip.
        customStart.isSelected = true
        customEnd.isSelected = true
      }
      .setNegativeButton(R.string.str_cancel, null)
    dialogBuilder.setView(chooseDateLayout)
    val dialog: Dialog = dialogBuilder.create()
    // The picker's date is set after the dialog is created and just before it is shown.
    chooseDateLayout.setDate(current)
    dialog.show()
  }

  private var checkListener =
    ChipGroup.OnCheckedChangeListener { _, checkedId ->
      val now = Calendar.getInstance()
      Logger.d("TimeFilterPanel", "checkedId====$checkedId")
      when (checkedId) {
        R.id.date_all -> {
          // Null bounds set the range with no start or end.
          dateFilter.setTimeRangeFilter(null, null, 103)
          applyFilter(dateFilter)
        }

        R.id.date_current -> {
          Logger.d("TimeFilterPanel", "checked current")
          // Calendar.MONTH is zero-based, so March (2) is passed as 3.
          dateFilter.setMonthFilter(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1
          )
          applyFilter(dateFilter)
        }

        R.id.date_last -> {
          Logger.d("TimeFilterPanel", "checked last")
          // The day is moved to the 1st before stepping back a month. On 31 March, setting the
          // month to February while keeping day 31 would roll forward into March. From January,
          // month -1 rolls back to December of the previous year, which also moves YEAR.
          now.set(Calendar.DAY_OF_MONTH, 1)
          now.set(Calendar.MONTH, now.get(Calendar.MONTH) - 1)
          dateFilter.setMonthFilter(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1
          )
          applyFilter(dateFilter)
        }

        R.id.date_year -> {
          Logger.d("TimeFilterPanel", "checked year")
          dateFilter.setYearFilter(now.get(Calendar.YEAR))
          applyFilter(dateFilter)
        }

        R.id.date_last_year -> {
          Logger.d("TimeFilterPanel", "checked last year")
          dateFilter.setYearFilter(now.get(Calendar.YEAR) - 1)
          applyFilter(dateFilter)
        }

        R.id.date_latest_two_years -> {
          Logger.d("TimeFilterPanel", "checked latest 2 years")
          // The range runs from the start of 1 January last year up to the current moment.
          val start = Calendar.getInstance()
          start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 1)
          // The month is reset to January and the day of month to the 1st, so the range starts on
          // 1 January of last year.
          start.set(Calendar.MONTH, 0)
          start.set(Calendar.DAY_OF_MONTH, 1)
          // Clears the time of day left over from getInstance.
          DateUtils.toStartOfDay(start)
          dateFilter.setTimeRangeFilter(start, Calendar.getInstance(), 102)
          applyFilter(dateFilter)
        }

        else -> {}
      }
    }
}

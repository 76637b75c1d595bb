/*
 * Provides an inline date and optional time chooser: three quick-day chips plus NumberPicker
 * columns for year, month, day, hour and minute, all driven by one selectedDate Calendar kept
 * between minDate and maxDate. Every change, whether from a public setter, a picker scroll or a
 * chip tap, first clamps selectedDate, then rebuilds each column's range from the companion
 * helpers and recomputes the chips' enabled and checked state. The column ranges depend on each
 * other, so the year, month, day, hour and minute columns are rebuilt in that order after each
 * change. Only a chip tap calls the OnDateSetListener; scrolling updates selectedDate without
 * notifying it.
 */
package com.brarara.qianji.ui.view.datetimewheel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import app.ui.dialog.ViewAnimUtils
import com.google.android.material.chip.Chip
import com.brarara.qianji.R
import com.brarara.qianji.ui.view.choosedate.ChooseDateView
import com.brarara.qianji.app.theme.ThemeColors
import java.util.Calendar
import com.brarara.qianji.helper.ClickFeedback
import kotlin.math.max
import kotlin.math.min

/**
 * Compact date/time picker.
 *
 * Layout:
 *   - Row of three quick-pick chips: Today / Yesterday / Day before yesterday.
 *   - NumberPicker columns for the date (year / month / day) and time (hour / minute).
 *
 * Selections are reported through `ChooseDateView`'s `OnDateSetListener`.
 */
class DateTimeWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The single source of truth. The pickers only mirror it, and the getters read from it.
     */
    private val selectedDate: Calendar = Calendar.getInstance()
    /**
     * Defaults to January 1 twenty years back. Hour and minute stay at the moment of construction,
     * which matters once enableTime makes the time of day a bound.
     */
    private val minDate: Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, get(Calendar.YEAR) - 20)
        set(Calendar.MONTH, Calendar.JANUARY)
        set(Calendar.DAY_OF_MONTH, 1)
    }
    /**
     * Defaults to December 31 thirty years ahead, again keeping the construction time of day.
     */
    private val maxDate: Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, get(Calendar.YEAR) + 30)
        set(Calendar.MONTH, Calendar.DECEMBER)
        set(Calendar.DAY_OF_MONTH, 31)
    }

    /**
     * When false, hour and minute are neither bounded nor shown. The helpers then return full
     * 0..23 and 0..59 ranges.
     */
    private var enableTime = false
    private var onDateSetListener: ChooseDateView.OnDateSetListener? = null
    /**
     * Raised while refreshPickers rebuilds the columns, so the shared listener does not run
     * syncFromPickers in the middle of a rebuild.
     */
    private var updatingPickers = false

    private lateinit var pickerYear: NumberPicker
    private lateinit var pickerMonth: NumberPicker
    private lateinit var pickerDay: NumberPicker
    private lateinit var pickerHour: NumberPicker
    private lateinit var pickerMinute: NumberPicker
    private var timeGroup: View? = null
    private lateinit var btnToday: Chip
    private lateinit var btnYesterday: Chip
    private lateinit var btnQiantian: Chip

    /**
     * The layout must supply every id looked up here. The public setters can run before this point
     * because both refresh methods return early until the lateinit fields are set.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        pickerYear = findViewById(R.id.picker_year)
        pickerMonth = findViewById(R.id.picker_month)
        pickerDay = findViewById(R.id.picker_day)
        pickerHour = findViewById(R.id.picker_hour)
        pickerMinute = findViewById(R.id.picker_minute)
        timeGroup = findViewById(R.id.time_group)

        btnToday = findViewById(R.id.btn_today)
        btnYesterday = findViewById(R.id.btn_yesterday)
        btnQiantian = findViewById(R.id.btn_qiantian)

        setupPicker(pickerYear)
        setupPicker(pickerMonth)
        setupPicker(pickerDay)
        setupPicker(pickerHour)
        setupPicker(pickerMinute)

        // 任意一列滚动后，联动刷新天/小时/分钟列（处理月里好天和最小/大时间边界）。
        val syncListener = NumberPicker.OnValueChangeListener { _, _, _ ->
            if (!updatingPickers) {
                // Any column change re-reads all five columns, because a new year or month can
                // shrink the valid day, hour and minute ranges.
                syncFromPickers()
            }
        }
        pickerYear.setOnValueChangedListener(syncListener)
        pickerMonth.setOnValueChangedListener(syncListener)
        pickerDay.setOnValueChangedListener(syncListener)
        pickerHour.setOnValueChangedListener(syncListener)
        pickerMinute.setOnValueChangedListener(syncListener)

        btnToday.setOnClickListener { selectQuickDate(0) }
        btnYesterday.setOnClickListener { selectQuickDate(-1) }
        btnQiantian.setOnClickListener { selectQuickDate(-2) }

        // Applies the state that any setter stored before inflation finished.
        refreshPickers()
        refreshChips()
        updateTimeVisibility()
    }

    /**
     * The timestamp replaces the whole lower bound, its time of day included, so with time enabled
     * the first allowed day starts at that hour and minute.
     */
    fun setMinDate(timestamp: Long) {
        minDate.timeInMillis = timestamp
        clampSelected()
        refreshPickers()
        refreshChips()
    }

    fun setMaxDate(timestamp: Long) {
        maxDate.timeInMillis = timestamp
        clampSelected()
        refreshPickers()
        refreshChips()
    }

    fun setDateTime(calendar: Calendar) {
        selectedDate.timeInMillis = calendar.timeInMillis
        clampSelected()
        refreshPickers()
        refreshChips()
    }

    /**
     * Chips are not refreshed here because they depend only on the date, which a time-only clamp
     * does not move.
     */
    fun setEnableTime(enableTime: Boolean) {
        this.enableTime = enableTime
        clampSelected()
        refreshPickers()
        updateTimeVisibility()
    }

    fun getYear(): Int = selectedDate.get(Calendar.YEAR)

    /**
     * Zero-based like Calendar.MONTH, although the month column shows 1 to 12.
     */
    fun getMonth(): Int = selectedDate.get(Calendar.MONTH)

    fun getDayOfMonth(): Int = selectedDate.get(Calendar.DAY_OF_MONTH)

    fun getHour(): Int = selectedDate.get(Calendar.HOUR_OF_DAY)

    fun getMinute(): Int = selectedDate.get(Calendar.MINUTE)

    fun setOnDateSetListener(listener: ChooseDateView.OnDateSetListener?) {
        onDateSetListener = listener
    }

    /**
     * Offsets are days from the current real date, not from the selected date: 0 is today and -2
     * is two days ago.
     */
    private fun selectQuickDate(offsetDays: Int) {
        ClickFeedback.INSTANCE.clickCommon()
        val target = Calendar.getInstance()
        target.add(Calendar.DAY_OF_MONTH, offsetDays)
        // The range check compares whole days only, before the time is copied across. setDateTime
        // then pulls the time inside the bounds when the target is the first or last allowed day.
        if (!isQuickDateInRange(target, minDate, maxDate)) {
            return
        }
        // 保持当前小时/分钟，只切换日期
        target.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY))
        target.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE))
        target.set(Calendar.SECOND, 0)
        target.set(Calendar.MILLISECOND, 0)
        // setDateTime clamps and refreshes first, so the listener receives the final clamped
        // values.
        setDateTime(target)
        notifyDateSet()
    }

    private fun syncFromPickers() {
        val year = pickerYear.value
        // The month column is 1-based, so 3 on the wheel is Calendar.MARCH (2).
        val month = pickerMonth.value - 1
        val requestedDay = pickerDay.value
        // The day is clamped to the month's length. For example, day 31 with the month scrolled to
        // February 2023 becomes the 28th.
        setYearMonthDay(year, month, requestedDay)

        val hour = pickerHour.value
        val minute = pickerMinute.value
        selectedDate.set(Calendar.HOUR_OF_DAY, hour)
        selectedDate.set(Calendar.MINUTE, minute)
        selectedDate.set(Calendar.SECOND, 0)
        selectedDate.set(Calendar.MILLISECOND, 0)
        // The columns may briefly show a combination outside the bounds, such as a year change
        // landing before minDate's month. Clamping first and then rebuilding the columns snaps the
        // wheels back to a valid value.
        clampSelected()
        refreshPickers()
        refreshChips()
    }

    private fun refreshPickers() {
        // This also guards calls made before onFinishInflate.
        if (!::pickerYear.isInitialized) {
            return
        }
        updatingPickers = true

        val minYear = minDate.get(Calendar.YEAR)
        // Never below minYear, so a maxDate set earlier than minDate still gives a one-year range
        // instead of an inverted one.
        val maxYear = max(minYear, maxDate.get(Calendar.YEAR))
        val year = selectedDate.get(Calendar.YEAR)
        configurePicker(
            picker = pickerYear,
            minValue = minYear,
            maxValue = maxYear,
            selectedValue = year,
        )

        val monthRange = monthRangeFrom1(year, minDate, maxDate)
        val minMonth = monthRange.first
        val maxMonth = monthRange.last
        val month = selectedDate.get(Calendar.MONTH) + 1
        configurePicker(
            picker = pickerMonth,
            minValue = minMonth,
            maxValue = maxMonth,
            selectedValue = month,
            wrapSelectorWheel = minMonth == 1 && maxMonth == 12,
        )

        val dayRange = dayRange(year, selectedDate.get(Calendar.MONTH), minDate, maxDate)
        // This is the real length of the selected month, e.g. 29 for February 2024. It is used to
        // tell a full month from one trimmed by a bound.
        val standardDayCount = clampDay(year, selectedDate.get(Calendar.MONTH), 31)
        configurePicker(
            picker = pickerDay,
            minValue = dayRange.first,
            maxValue = dayRange.last,
            selectedValue = selectedDate.get(Calendar.DAY_OF_MONTH),
            wrapSelectorWheel = dayRange.first == 1 && dayRange.last == standardDayCount,
        )

        // Must run after the date columns, because the hour bounds apply only when selectedDate
        // falls on the same day as minDate or maxDate.
        val hourRange = hourRange(selectedDate, minDate, maxDate, enableTime)
        configurePicker(
            picker = pickerHour,
            minValue = hourRange.first,
            maxValue = hourRange.last,
            selectedValue = selectedDate.get(Calendar.HOUR_OF_DAY),
            wrapSelectorWheel = hourRange.first == 0 && hourRange.last == 23,
        )

        val minuteRange = minuteRange(selectedDate, minDate, maxDate, enableTime)
        configurePicker(
            picker = pickerMinute,
            minValue = minuteRange.first,
            maxValue = minuteRange.last,
            selectedValue = selectedDate.get(Calendar.MINUTE),
            wrapSelectorWheel = minuteRange.first == 0 && minuteRange.last == 59,
        )

        updatingPickers = false
    }

    private fun refreshChips() {
        // The three chips are assigned together, so checking one covers all of them.
        if (!::btnToday.isInitialized) {
            return
        }
        // Re-read on each call, so the chip labels track the real calendar even if the view stays
        // open across midnight.
        val today = Calendar.getInstance()
        updateChipState(btnToday, today)

        val yesterday = today.clone() as Calendar
        yesterday.add(Calendar.DAY_OF_MONTH, -1)
        updateChipState(btnYesterday, yesterday)

        val qianTian = today.clone() as Calendar
        qianTian.add(Calendar.DAY_OF_MONTH, -2)
        updateChipState(btnQiantian, qianTian)
    }

    private fun updateChipState(chip: Chip, date: Calendar) {
        val enabled = isQuickDateInRange(date, minDate, maxDate)
        chip.isEnabled = enabled

        val checked = isSameDay(selectedDate, date)
        setChipChecked(chip, checked)
    }

    private fun setChipChecked(chip: Chip, checked: Boolean) {
        // This early return keeps an already checked chip from bouncing again on every refresh.
        if (chip.isChecked == checked) {
            return
        }
        chip.isChecked = checked
        if (checked) {
            ViewAnimUtils.bounceView(chip)
        }
    }

    private fun updateTimeVisibility() {
        val group = timeGroup ?: return
        group.visibility = if (enableTime) View.VISIBLE else View.GONE
    }

    private fun hideDivider(picker: NumberPicker) {
        // From API 29 the divider height is public. Earlier versions reach NumberPicker's private
        // fields by reflection, and any failure leaves the default divider in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            picker.selectionDividerHeight = 0
        } else {
            try {
                val clazz = NumberPicker::class.java
                val divider = clazz.getDeclaredField("mSelectionDivider")
                divider.isAccessible = true
                divider.set(picker, ColorDrawable(Color.TRANSPARENT))
                val dividerHeight = clazz.getDeclaredField("mSelectionDividerHeight")
                dividerHeight.isAccessible = true
                dividerHeight.set(picker, 0)
            } catch (throwable: Throwable) {
                // ignore — fall back to default divider lines.
            }
        }
    }

    /**
     * 阻止 NumberPicker 的输入框获取焦点，把最小宽度收缩为 0，并隐藏分隔线。
     */
    private fun setupPicker(picker: NumberPicker) {
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.minimumWidth = 0
        hideDivider(picker)
        // 文字颜色和字号从 API 29 起才能直接设置
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            picker.textColor = ThemeColors.getColorTextTitle(context)
            picker.textSize = resources.getDimension(R.dimen.font_size_lg)
        }
    }

    /**
     * The final day is passed through clampDay so the lenient Calendar cannot roll over into the
     * next month. For example, day 31 in April becomes the 30th.
     */
    private fun setYearMonthDay(year: Int, month: Int, day: Int) {
        selectedDate.set(Calendar.YEAR, year)
        selectedDate.set(Calendar.MONTH, month)
        selectedDate.set(Calendar.DAY_OF_MONTH, 1)
        selectedDate.set(Calendar.DAY_OF_MONTH, clampDay(year, month, day))
    }

    private fun configurePicker(
        picker: NumberPicker,
        minValue: Int,
        maxValue: Int,
        selectedValue: Int,
        wrapSelectorWheel: Boolean = false,
    ) {
        // This keeps max at or above min, so an inverted range collapses to the single value
        // minValue.
        val safeMax = max(minValue, maxValue)
        val safeValue = selectedValue.coerceIn(minValue, safeMax)
        // Wrapping is switched off and the old labels cleared before the bounds change. This way a
        // label array sized for the previous range is never paired with the new range.
        picker.wrapSelectorWheel = false
        picker.displayedValues = null
        // Raising the max first keeps min at or below max throughout the change. For example,
        // going from 1..12 to 2020..2050 never briefly gives min 2020 with max 12.
        if (picker.maxValue < safeMax) {
            picker.maxValue = safeMax
        }
        picker.minValue = minValue
        picker.maxValue = safeMax
        // Shows the labels with zero padding: 5 becomes "05", while 12 and 2024 stay unchanged.
        picker.displayedValues = twoDigits(minValue, safeMax)
        picker.value = safeValue
        // Wrapping needs at least two values. For example, a single-day range never wraps.
        picker.wrapSelectorWheel = wrapSelectorWheel && minValue < maxValue
    }

    private fun notifyDateSet() {
        onDateSetListener?.onDateSet(getYear(), getMonth(), getDayOfMonth(), getHour(), getMinute())
    }

    private fun clampSelected() {
        clampDateTime(selectedDate, minDate, maxDate, enableTime)
    }

    companion object {

        /**
         * Only the sign of the result is meaningful. It is a raw difference in hours, or in
         * minutes when the hours are equal.
         */
        private fun compareHourMinute(left: Calendar, right: Calendar): Int {
            val hourDiff = left.get(Calendar.HOUR_OF_DAY) - right.get(Calendar.HOUR_OF_DAY)
            if (hourDiff != 0) {
                return hourDiff
            }
            return left.get(Calendar.MINUTE) - right.get(Calendar.MINUTE)
        }

        private fun copyHourMinute(source: Calendar, target: Calendar) {
            target.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY))
            target.set(Calendar.MINUTE, source.get(Calendar.MINUTE))
        }

        /**
         * Takes only the date and keeps the target's own hour and minute. The day is clamped to
         * the new month's length.
         */
        private fun copyYmd(source: Calendar, target: Calendar) {
            val year = source.get(Calendar.YEAR)
            val month = source.get(Calendar.MONTH)
            val day = source.get(Calendar.DAY_OF_MONTH)
            target.set(Calendar.YEAR, year)
            target.set(Calendar.MONTH, month)
            target.set(Calendar.DAY_OF_MONTH, 1)
            target.set(Calendar.DAY_OF_MONTH, clampDay(year, month, day))
        }

        /**
         * The date is clamped first and the time second, so a date moved onto a boundary day is
         * then checked against that day's hour and minute. For example, with a min of 2024-03-10
         * 09:30, a selection of 2024-03-01 08:45 becomes 2024-03-10 08:45 and then 2024-03-10
         * 09:30. Seconds and milliseconds are always zeroed, even when the time is disabled.
         */
        fun clampDateTime(selected: Calendar, minDate: Calendar, maxDate: Calendar, enableTime: Boolean) {
            if (compareYmd(selected, minDate) < 0) {
                copyYmd(minDate, selected)
            } else if (compareYmd(selected, maxDate) > 0) {
                copyYmd(maxDate, selected)
            }
            if (enableTime) {
                if (isSameDay(selected, minDate) && compareHourMinute(selected, minDate) < 0) {
                    copyHourMinute(minDate, selected)
                }
                if (isSameDay(selected, maxDate) && compareHourMinute(selected, maxDate) > 0) {
                    copyHourMinute(maxDate, selected)
                }
            }
            selected.set(Calendar.SECOND, 0)
            selected.set(Calendar.MILLISECOND, 0)
        }

        /**
         * Never raises a day, only caps it. For example, clampDay(2024, FEBRUARY, 31) gives 29,
         * while a day of 5 stays 5.
         */
        fun clampDay(year: Int, month: Int, day: Int): Int {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            return min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        /**
         * Compares year, then month, then day of month, ignoring the time of day. Only the sign of
         * the result is meaningful.
         */
        fun compareYmd(left: Calendar, right: Calendar): Int {
            val yearDiff = left.get(Calendar.YEAR) - right.get(Calendar.YEAR)
            if (yearDiff != 0) {
                return yearDiff
            }
            val monthDiff = left.get(Calendar.MONTH) - right.get(Calendar.MONTH)
            if (monthDiff != 0) {
                return monthDiff
            }
            return left.get(Calendar.DAY_OF_MONTH) - right.get(Calendar.DAY_OF_MONTH)
        }

        /**
         * month is zero-based here, unlike monthRangeFrom1. If both bounds fall in the same month
         * and conflict, the range collapses to the single value minDay.
         */
        fun dayRange(year: Int, month: Int, minDate: Calendar, maxDate: Calendar): IntRange {
            var minDay = 1
            var maxDay = clampDay(year, month, 31)
            if (year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH)) {
                minDay = minDate.get(Calendar.DAY_OF_MONTH)
            }
            if (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH)) {
                maxDay = min(maxDate.get(Calendar.DAY_OF_MONTH), maxDay)
            }
            if (minDay > maxDay) {
                maxDay = minDay
            }
            return IntRange(minDay, maxDay)
        }

        fun hourRange(selected: Calendar, minDate: Calendar, maxDate: Calendar, enableTime: Boolean): IntRange {
            if (!enableTime) {
                return IntRange(0, 23)
            }
            var minHour = 0
            var maxHour = 23
            if (isSameDay(selected, minDate)) {
                minHour = minDate.get(Calendar.HOUR_OF_DAY)
            }
            if (isSameDay(selected, maxDate)) {
                maxHour = maxDate.get(Calendar.HOUR_OF_DAY)
            }
            // If the bounds conflict, the range collapses to minHour instead of inverting.
            return IntRange(minHour, if (minHour > maxHour) minHour else maxHour)
        }

        fun isQuickDateInRange(target: Calendar, minDate: Calendar, maxDate: Calendar): Boolean {
            return compareYmd(target, minDate) >= 0 && compareYmd(target, maxDate) <= 0
        }

        fun isSameDay(left: Calendar, right: Calendar): Boolean {
            return compareYmd(left, right) == 0
        }

        fun minuteRange(selected: Calendar, minDate: Calendar, maxDate: Calendar, enableTime: Boolean): IntRange {
            if (!enableTime) {
                return IntRange(0, 59)
            }
            var minMinute = 0
            var maxMinute = 59
            // The minute bound applies only when the selection is on the boundary day and at the
            // boundary hour. For example, a min of 09:30 limits minutes to 30..59 only at hour 9.
            if (isSameDay(selected, minDate) && selected.get(Calendar.HOUR_OF_DAY) == minDate.get(Calendar.HOUR_OF_DAY)) {
                minMinute = minDate.get(Calendar.MINUTE)
            }
            if (isSameDay(selected, maxDate) && selected.get(Calendar.HOUR_OF_DAY) == maxDate.get(Calendar.HOUR_OF_DAY)) {
                maxMinute = maxDate.get(Calendar.MINUTE)
            }
            return IntRange(minMinute, if (minMinute > maxMinute) minMinute else maxMinute)
        }

        /**
         * Returns 1-based months for the month column: minDate's month in minDate's year,
         * maxDate's month in maxDate's year, and otherwise 1..12.
         */
        fun monthRangeFrom1(year: Int, minDate: Calendar, maxDate: Calendar): IntRange {
            val min = if (year == minDate.get(Calendar.YEAR)) {
                minDate.get(Calendar.MONTH) + 1
            } else {
                Calendar.JANUARY + 1
            }
            val max = if (year == maxDate.get(Calendar.YEAR)) {
                maxDate.get(Calendar.MONTH) + 1
            } else {
                Calendar.DECEMBER + 1
            }
            return IntRange(min, if (min > max) min else max)
        }

        /**
         * Builds one label per value from minValue to maxValue inclusive. The array length must
         * match the picker's range, which configurePicker ensures by passing the same bounds.
         */
        fun twoDigits(minValue: Int, maxValue: Int): Array<String?> {
            val values = arrayOfNulls<String>(maxValue - minValue + 1)
            for (i in values.indices) {
                val value = minValue + i
                values[i] = if (value < 10) "0$value" else value.toString()
            }
            return values
        }
    }
}

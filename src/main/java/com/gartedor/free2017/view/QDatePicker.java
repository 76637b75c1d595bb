/*
 * Date picker built from three NumberPicker wheels for year, month and day, laid out in a row.
 * Every wheel change goes through valueChangeListener, which applies the step to a copy of the
 * current date in tempCalendar and then calls setDate. setDateInternal clamps the date between
 * minDate and maxDate, updatePickers rebuilds each wheel's range and labels from the result, and
 * the listener is told the new date. calendar is the single store of the chosen date; tempCalendar
 * is scratch space that setMinDate and setMaxDate also use.
 */
package com.gartedor.free2017.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.ui.dialog.ViewAnimUtils;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class QDatePicker extends LinearLayout {

    // 监听值改变
    NumberPicker.OnValueChangeListener valueChangeListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Each step starts from the committed date, so it is relative to what is
                    // currently shown.
                    tempCalendar.setTimeInMillis(calendar.getTimeInMillis());
                    if (picker == pickerDay) {
                        final int maxDayOfMonth = tempCalendar.getActualMaximum(Calendar.DATE);
                        // A wrapping wheel reports last-to-first as old equal to max and new equal
                        // to 1, which counts as one step forward. For example, 31 to 1 in March
                        // moves to April 1 rather than back 30 days.
                        if (oldVal == maxDayOfMonth && newVal == 1) {
                            tempCalendar.add(Calendar.DATE, 1);
                        } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                            tempCalendar.add(Calendar.DATE, -1);
                        } else {
                            // A plain move adds the difference; for example, day 10 to 12 adds 2
                            // days.
                            tempCalendar.add(Calendar.DATE, newVal - oldVal);
                        }
                    } else if (picker == pickerMonth) {
                        // Months wrap the same way, so December to January advances into the next
                        // year.
                        if (oldVal == Calendar.DECEMBER && newVal == Calendar.JANUARY) {
                            tempCalendar.add(Calendar.MONTH, 1);
                        } else if (oldVal == Calendar.JANUARY && newVal == Calendar.DECEMBER) {
                            tempCalendar.add(Calendar.MONTH, -1);
                        } else {
                            tempCalendar.add(Calendar.MONTH, newVal - oldVal);
                        }
                    } else if (picker == pickerYear) {
                        // The year is set outright. Because Calendar is lenient by default, Feb 29
                        // moved to a non-leap year rolls to March 1.
                        tempCalendar.set(Calendar.YEAR, newVal);
                    } else {
                        throw new IllegalArgumentException();
                    }
                    // Going through setDate means the result is clamped, the wheels are rebuilt
                    // and the listener is notified.
                    setDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH),
                            tempCalendar.get(Calendar.DAY_OF_MONTH));
                }
            };
    private Calendar calendar = Calendar.getInstance();
    private Calendar tempCalendar = Calendar.getInstance();

    /**
     * Months per year as the calendar reports them; set in init.
     */
    private int monthCount;

    private Calendar minDate;
    private Calendar maxDate;
    private NumberPicker pickerDay;
    private NumberPicker pickerMonth;
    private NumberPicker pickerYear;

    /**
     * Locale month abbreviations indexed like Calendar.MONTH; updatePickers slices them for the
     * month wheel labels.
     */
    private String[] shortMonths = new DateFormatSymbols().getShortMonths();

    private OnDateChangedListener dateChangedListener;

    public QDatePicker(Context context) {
        super(context);
        init(context, null);
    }

    public QDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public QDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DATE);
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    /**
     * The month is zero-based, as in Calendar.
     */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public NumberPicker getPickerDay() {
        return pickerDay;
    }

    public NumberPicker getPickerMonth() {
        return pickerMonth;
    }

    public NumberPicker getPickerYear() {
        return pickerYear;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        setDateInternal(year, monthOfYear, dayOfMonth, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        pickerYear.setEnabled(enabled);
        pickerMonth.setEnabled(enabled);
        pickerDay.setEnabled(enabled);
    }

    /**
     * Compares only the year and the day of year, so a new limit on the same day at another time
     * is ignored. Otherwise the method stores the limit, pulls the current date back to it if the
     * date is later, and rebuilds the wheels without calling the listener.
     */
    public void setMaxDate(long maxDate) {
        tempCalendar.setTimeInMillis(maxDate);
        final boolean sameDate = tempCalendar.get(Calendar.YEAR) == this.maxDate
                .get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == this.maxDate.get(
                Calendar.DAY_OF_YEAR);
        if (!sameDate) {
            this.maxDate.setTimeInMillis(maxDate);
            if (calendar.after(this.maxDate)) {
                calendar.setTimeInMillis(this.maxDate.getTimeInMillis());
            }
            updatePickers();
        }
    }

    /**
     * Mirrors setMaxDate: a later minimum pushes the current date forward to it, and the listener
     * is not called.
     */
    public void setMinDate(long minDate) {
        tempCalendar.setTimeInMillis(minDate);
        final boolean sameDate = tempCalendar.get(Calendar.YEAR) == this.minDate
                .get(Calendar.YEAR)
                && tempCalendar.get(Calendar.DAY_OF_YEAR) == this.minDate.get(
                Calendar.DAY_OF_YEAR);
        if (!sameDate) {
            this.minDate.setTimeInMillis(minDate);
            if (calendar.before(this.minDate)) {
                calendar.setTimeInMillis(this.minDate.getTimeInMillis());
            }
            updatePickers();
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        dateChangedListener = listener;
    }

    private void notifyDateChanged() {
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    /**
     * Each wheel blocks focus on its children, which keeps its inner text field from taking focus.
     * The lambda reads valueChangeListener at call time and forwards every change to it.
     */
    private NumberPicker createPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((picker1, oldVal, newVal) -> valueChangeListener.onValueChange(picker1, oldVal, newVal));

        ViewAnimUtils.setupNumberPicker(picker);

        return picker;
    }

    /**
     * Rebuilds the ranges from calendar first, then sets the values last so that each value falls
     * inside its new range.
     */
    private void updatePickers() {

        // Calendar.equals compares the exact time and the calendar settings. This branch is taken
        // only when calendar sits at minDate's millisecond, which happens after clamping copies
        // minDate's time. The day and month wheels then start at the current day and month and
        // stop wrapping.
        if (calendar.equals(minDate)) {
            pickerDay.setMinValue(calendar.get(Calendar.DAY_OF_MONTH));
            pickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            pickerDay.setWrapSelectorWheel(false);
            // Labels are cleared before the bounds change, so an old label array cannot be indexed
            // out of range while the range moves.
            pickerMonth.setDisplayedValues(null);
            pickerMonth.setMinValue(calendar.get(Calendar.MONTH));
            pickerMonth.setMaxValue(calendar.getActualMaximum(Calendar.MONTH));
            pickerMonth.setWrapSelectorWheel(false);
        } else if (calendar.equals(maxDate)) {
            pickerDay.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            pickerDay.setMaxValue(calendar.get(Calendar.DAY_OF_MONTH));
            pickerDay.setWrapSelectorWheel(false);
            pickerMonth.setDisplayedValues(null);
            pickerMonth.setMinValue(calendar.getActualMinimum(Calendar.MONTH));
            pickerMonth.setMaxValue(calendar.get(Calendar.MONTH));
            pickerMonth.setWrapSelectorWheel(false);
        } else {
            pickerDay.setMinValue(1);
            pickerDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            pickerDay.setWrapSelectorWheel(true);
            pickerMonth.setDisplayedValues(null);
            pickerMonth.setMinValue(0);
            pickerMonth.setMaxValue(11);
            pickerMonth.setWrapSelectorWheel(true);
        }
        // The labels follow the month range. For example, a minimum month of 3 (April) gives
        // shortMonths[3..11], which is nine labels.
        String[] displayedValues = Arrays.copyOfRange(shortMonths, pickerMonth.getMinValue(),
                pickerMonth.getMaxValue() + 1);
        pickerMonth.setDisplayedValues(displayedValues);

        // The year wheel spans the limit years and never wraps.
        pickerYear.setMinValue(minDate.get(Calendar.YEAR));
        pickerYear.setMaxValue(maxDate.get(Calendar.YEAR));
        pickerYear.setWrapSelectorWheel(false);
        pickerYear.setValue(calendar.get(Calendar.YEAR));

        pickerMonth.setValue(calendar.get(Calendar.MONTH));
        pickerDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets a window from January 1, 1900 to January 1, 2100, with the time of day taken from when
     * init runs. It then builds the wheels and shows today without notifying the listener.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.setOrientation(HORIZONTAL);

        Calendar calendar = Calendar.getInstance();
        monthCount = calendar.getActualMaximum(Calendar.MONTH) + 1;

        minDate = Calendar.getInstance();
        minDate.set(1900, 0, 1);

        maxDate = Calendar.getInstance();
        maxDate.set(2100, 0, 1);

        // The wheels must exist before setDateInternal runs, because it calls updatePickers.
        initPickers();

        setDateInternal(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), false);
    }

    /**
     * Adds the year, month and day wheels in that order, with 20-pixel right margins between them.
     * The ranges set here are all replaced by the first updatePickers call.
     */
    private void initPickers() {
        pickerYear = createPicker();
        pickerYear.setMinValue(1900);
        pickerYear.setMaxValue(2099);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = 20;
        this.addView(pickerYear, params);

        pickerMonth = createPicker();
        pickerYear.setMinValue(0);
        pickerYear.setMaxValue(monthCount);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.rightMargin = 20;
        this.addView(pickerMonth, params1);

        pickerDay = createPicker();
        this.addView(pickerDay, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    private void setDateInternal(int year, int month, int dayOfMonth, boolean callListener) {
        // Calendar.set is lenient, so out-of-range values roll over; for example, month 1 with day
        // 30 becomes March 1 in a leap year and March 2 otherwise.
        calendar.set(year, month, dayOfMonth);
        // Clamping copies the limit's full time, which is what lets the equals checks in
        // updatePickers match a limit.
        if (calendar.before(minDate)) {
            calendar.setTimeInMillis(minDate.getTimeInMillis());
        } else if (calendar.after(maxDate)) {
            calendar.setTimeInMillis(maxDate.getTimeInMillis());
        }
        updatePickers();
        if (callListener) {
            notifyDateChanged();
        }
    }

    /**
     * Receives the date after clamping, with the month zero-based. It is called from setDate and
     * wheel changes, but not from init or from limit changes.
     */
    public interface OnDateChangedListener {

        void onDateChanged(QDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}

/*
 * Lets the user pick a date with a picker capped at the current time, or with three shortcut views
 * for today, yesterday and the day before. A shortcut click sets the picker and then reports the
 * picker's resulting year, month and day to an optional OnDateSetListener. Every picker change,
 * from the picker or from a shortcut, re-marks whichever shortcut matches the new date as selected
 * and bounces it. Child views are looked up in onFinishInflate, so the getters and setDate need
 * the layout to be inflated first.
 */
package com.brarara.qianji.ui.view;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brarara.qianji.R;
import app.ui.dialog.ViewAnimUtils;
import com.gartedor.free2017.view.QDatePicker;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so this view itself can be the click handler for the three
 * shortcut views.
 */
public class ChooseDateView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback for shortcut clicks only; month is the zero-based Calendar month passed through
     * from the picker.
     */
    public interface OnDateSetListener {
        public void onDateSet(int year, int month, int day);
    }

    /**
     * Null until onFinishInflate runs; the getters and setDate dereference it without a check.
     */
    private AppDatePicker datePicker;

    private View todayView;

    private View yesterdayView;

    private View dayBeforeYesterdayView;

    private OnDateSetListener dateSetListener;

    public ChooseDateView(Context context) {
        super(context);
    }

    public ChooseDateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseDateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChooseDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the picker's current values, so callers can read a date chosen in the picker even
     * though only shortcut clicks notify the listener.
     */
    public int getDayOfMonth() {
        return datePicker.getDayOfMonth();
    }

    public int getMonth() {
        return datePicker.getMonth();
    }

    public int getYear() {
        return datePicker.getYear();
    }

    /**
     * Routes each shortcut click by view id to a date relative to now.
     */
    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        switch (v.getId()) {
            // The day is computed as the current day minus two and passed to the picker unchanged.
            case R.id.day_the_day_before_yesterday:
                setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 2);
                if (dateSetListener != null) {
                    // Reads the date back from the picker rather than reusing the computed values,
                    // so the listener gets whatever the picker actually holds after setDate.
                    dateSetListener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case R.id.day_today:
                //当天
                setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case R.id.day_yesterday:
                setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 1);
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        datePicker = (AppDatePicker) findViewById(R.id.date_picker);
        // Caps the picker at the moment of inflation, so future dates cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());
        todayView = findViewById(R.id.day_today);
        yesterdayView = findViewById(R.id.day_yesterday);
        dayBeforeYesterdayView = findViewById(R.id.day_the_day_before_yesterday);
        // Keeps the shortcut highlight in step with the picker's date.
        datePicker.setOnDateChangedListener(new QDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(QDatePicker view, int year, int month, int dayOfMonth) {
                // Today's fields are captured before the calendar is overwritten with the picked
                // date, which is then used for getActualMaximum.
                Calendar calendar = Calendar.getInstance();
                int todayYear = calendar.get(Calendar.YEAR);
                int todayMonth = calendar.get(Calendar.MONTH);
                int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (year == todayYear) {
                    // Same month: for example today 15 and picked 14 gives 15 == 14 + 1, so only
                    // the yesterday view is selected.
                    if (todayMonth == month) {
                        selectView(todayView, todayDay == dayOfMonth);
                        selectView(yesterdayView, todayDay == dayOfMonth + 1);
                        selectView(dayBeforeYesterdayView, todayDay == dayOfMonth + 2);
                    } else {
                        selectView(todayView, false);
                        // 选中的日期在上个月时，昨天/前天可能是该月的最后几天
                        if (todayDay == 1) {
                            // On day 1, yesterday matches the picked month's last day and the day
                            // before matches the one before it; for example picking February 28 in
                            // a non-leap year gives a maximum of 28, selecting yesterday.
                            selectView(yesterdayView, dayOfMonth == calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            selectView(dayBeforeYesterdayView, dayOfMonth == calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
                        } else if (todayDay == 2) {
                            selectView(yesterdayView, false);
                            selectView(dayBeforeYesterdayView, dayOfMonth == calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        } else {
                            selectView(yesterdayView, false);
                            selectView(dayBeforeYesterdayView, false);
                        }
                    }
                } else {
                    // A different year clears all three shortcuts.
                    selectView(todayView, false);
                    selectView(yesterdayView, false);
                    selectView(dayBeforeYesterdayView, false);
                }
            }
        });

        // Click listeners are attached only after all three views are found.
        todayView.setOnClickListener(this);
        yesterdayView.setOnClickListener(this);
        dayBeforeYesterdayView.setOnClickListener(this);
    }

    /**
     * Bounces the view only when it becomes selected; deselecting just clears the state.
     */
    public void selectView(View view, boolean select) {
        view.setSelected(select);
        if (select) {
            ViewAnimUtils.bounceView(view);
        }
    }

    public void setDate(int year, int month, int dayOfMonth) {
        datePicker.setDate(year, month, dayOfMonth);
    }

    /**
     * Null check lets this run before inflation without failing, though the call then has no
     * effect.
     */
    public void setMaxDate(long maxDate) {
        if (datePicker != null) {
            datePicker.setMaxDate(maxDate);
        }
    }

    public void setOnDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}

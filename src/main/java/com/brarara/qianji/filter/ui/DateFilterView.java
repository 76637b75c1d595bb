/*
 * A filter panel with two date pickers for a start and end date, plus shortcut buttons for whole
 * years and for the current or previous month. After the layout is inflated, onFinishInflate wires
 * up the pickers and buttons. Callers read the chosen range through getStart and getEnd, and
 * receive shortcut choices through the listener set with setDateFilterListener. Shortcut clicks
 * report months as 1 to 12, unlike the zero-based months of Calendar and DatePicker.
 */
package com.brarara.qianji.filter.ui;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.brarara.qianji.R;
import app.ui.dialog.ViewAnimUtils;

import java.util.Calendar;

public class DateFilterView extends LinearLayout {

    public interface DateSelectListener {
        void onChooseYear(int year);

        void onChooseMonth(int year, int month);
    }

    private DatePicker startPicker;
    private DatePicker endPicker;
    private DateSelectListener dateSelectListener;

    public DateFilterView(Context context) {
        super(context);
    }

    public DateFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DateFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DateFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only year, month and day are overwritten, so the hour, minute and second of the result come
     * from the moment of the call.
     */
    private Calendar toCalendar(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        return calendar;
    }

    /**
     * Looks up child views by id, so it only works once the layout children exist, and it assumes
     * the inflated layout contains every one of these ids.
     */
    private void initViews() {
        startPicker = (DatePicker) findViewById(R.id.date_picker_1);
        ViewAnimUtils.setupDatePicker(startPicker);
        endPicker = (DatePicker) findViewById(R.id.date_picker_2);
        ViewAnimUtils.setupDatePicker(endPicker);

        // Both pickers are capped at the moment of this call, so no day after the panel was
        // inflated can be chosen.
        startPicker.setMaxDate(System.currentTimeMillis());
        endPicker.setMaxDate(System.currentTimeMillis());

        findViewById(R.id.year_2017).setOnClickListener(clickListener);
        findViewById(R.id.year_2016).setOnClickListener(clickListener);
        findViewById(R.id.year_2015).setOnClickListener(clickListener);
        findViewById(R.id.month_current).setOnClickListener(clickListener);
        findViewById(R.id.month_last).setOnClickListener(clickListener);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Only the start picker is moved, to the first day of the current month; the end picker
        // keeps its default date.
        startPicker.updateDate(year, month, 1);
    }

    public Calendar getEnd() {
        return toCalendar(endPicker);
    }

    public Calendar getStart() {
        return toCalendar(startPicker);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so initViews runs here rather than in a
        // constructor; getStart and getEnd must not be called before this point.
        super.onFinishInflate();

        initViews();
    }

    public void setDateFilterListener(DateSelectListener dateFilterListener) {
        this.dateSelectListener = dateFilterListener;
    }

    /**
     * Field initializers run before any constructor body, so this listener already exists when
     * initViews attaches it. Each case does nothing while no listener is set.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.month_current:
                    if (dateSelectListener != null) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar months start at 0, so March (2) is reported as 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        dateSelectListener.onChooseMonth(year, month);
                    }
                    break;
                case R.id.month_last:
                    if (dateSelectListener != null) {
                        Calendar calendar = Calendar.getInstance();
                        // The day is set to 1 before stepping back a month, so a 31st cannot spill
                        // into the following month when moved into a shorter month. A lenient
                        // Calendar turns month -1 into December of the prior year, so in January
                        // 2020 this reports (2019, 12).
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        dateSelectListener.onChooseMonth(year, month);
                    }
                    break;
                case R.id.year_2015:
                    if (dateSelectListener != null) {
                        dateSelectListener.onChooseYear(2015);
                    }
                    break;
                case R.id.year_2016:
                    if (dateSelectListener != null) {
                        dateSelectListener.onChooseYear(2016);
                    }
                    break;
                case R.id.year_2017:
                    if (dateSelectListener != null) {
                        dateSelectListener.onChooseYear(2017);
                    }
                    break;
            }
        }
    };
}

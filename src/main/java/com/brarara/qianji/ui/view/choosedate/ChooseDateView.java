/*
 * Combines a date picker, quick chips for today, yesterday and the day before, and a 24-hour time
 * picker behind a tappable summary line. The calendar field holds the chosen date and time: date
 * parts come from the helper's change callback through updateQuickChips, hour and minute from the
 * time picker or setTime. All child views are wired in onFinishInflate, so setters that touch
 * dateHelper or summaryText work only after inflation. The date-set listener fires only from chip
 * taps.
 */
package com.brarara.qianji.ui.view.choosedate;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.google.android.material.chip.Chip;
import com.brarara.qianji.R;
import com.brarara.qianji.helper.ClickFeedback;
import com.brarara.qianji.ui.view.AppDatePicker;

import java.util.Calendar;

public class ChooseDateView extends LinearLayout implements View.OnClickListener {
    /**
     * Working copy of the selection; starts at the current moment and feeds getHour, getMinute and
     * the summary text.
     */
    Calendar calendar;
    private DateViewHelper dateHelper;
    private OnDateSetListener dateSetListener;
    private View modeToggleView;
    private boolean timeEnabled;
    private Chip todayChip;
    private Chip yesterdayChip;
    private Chip dayBeforeYesterdayChip;
    private TimePicker timePicker;
    private TextView summaryText;

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth, int hour, int min);
    }

    public ChooseDateView(Context context) {
        super(context);
        this.timeEnabled = false;
        this.calendar = Calendar.getInstance();
    }

    public ChooseDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.timeEnabled = false;
        this.calendar = Calendar.getInstance();
    }

    public ChooseDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.timeEnabled = false;
        this.calendar = Calendar.getInstance();
    }

    @TargetApi(21)
    public ChooseDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.timeEnabled = false;
        this.calendar = Calendar.getInstance();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        dateHelper = new DateViewHelper();
        // The helper shows one of two pickers inside the container and remembers the last mode
        // chosen.
        dateHelper.init((AppDatePicker) findViewById(R.id.date_picker), (FrameLayout) findViewById(R.id.date_picker_container));
        modeToggleView = findViewById(R.id.mode);
        // toggleMode returns true when number mode is now active, so the toggle is selected while
        // the system picker is in use.
        modeToggleView.setOnClickListener(v -> {
            boolean isNumberMode = dateHelper.toggleMode();
            modeToggleView.setSelected(!isNumberMode);
        });
        // Same preference the helper read in init, so the toggle starts out matching the visible
        // picker.
        modeToggleView.setSelected(!dateHelper.readNumberModePref());

        todayChip = (Chip) this.findViewById(R.id.choosedate_today);
        yesterdayChip = (Chip) this.findViewById(R.id.choosedate_yesterday);
        dayBeforeYesterdayChip = (Chip) this.findViewById(R.id.choosedate_before_yesterday);
        // Any picker change copies the date into calendar and rechecks the chips.
        dateHelper.setOnDateChangedListener((year, month, dayOfMonth) -> updateQuickChips(year, month, dayOfMonth));

        todayChip.setOnClickListener(this);
        yesterdayChip.setOnClickListener(this);
        dayBeforeYesterdayChip.setOnClickListener(this);

        setupTimeViews();
    }

    private void setupTimeViews() {
        timePicker = this.findViewById(R.id.date_time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateSummary();
        });

        // Hides the first descendant whose class is exactly ImageButton; subclasses of ImageButton
        // do not match.
        View amOrPm = findChildByClass(timePicker, ImageButton.class);
        if (amOrPm != null) amOrPm.setVisibility(View.GONE);

        summaryText = findViewById(R.id.date_time_summary);
        // Layout previews always show the time row; at runtime it stays hidden until
        // setEnableTime(true).
        setEnableTime(isInEditMode() || timeEnabled);

        this.summaryText.setOnClickListener(v1 -> {
            ClickFeedback.INSTANCE.clickCommon();

            // Swaps pickers: with the time picker open the summary shows the date, and with the
            // date picker open it shows date and time.
            if (dateHelper.isVisible()) {
                //show time picker
                ViewAnimUtils.showView(timePicker);
                dateHelper.setVisible(false);
                ViewAnimUtils.hideView(modeToggleView);
                updateDateSummary();
            } else {
                //show date picker
                dateHelper.setVisible(true);
                ViewAnimUtils.showView(modeToggleView);
                ViewAnimUtils.hideView(timePicker, true);
                updateSummary();
            }
        });
    }

    /**
     * Depth-first search that checks each child before descending into it.
     */
    private View findChildByClass(View view, Class clz) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) view;
        int count = parent.getChildCount();
        View ret = null;
        for (int i = 0; i < count; i++) {
            ret = parent.getChildAt(i);
            if (ret != null && ret.getClass() == clz) return ret;
            ret = findChildByClass(ret, clz);
        }
        return ret;
    }

    public void onClick(View view) {
        ClickFeedback.INSTANCE.clickCommon();

        // Starts from now; the today chip keeps it, the others step back one or two days. Calendar
        // is lenient by default, so on the 1st, day 0 rolls back to the last day of the previous
        // month.
        Calendar date = Calendar.getInstance();
        int viewId = view.getId();
        if (viewId == R.id.choosedate_yesterday) {
            date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - 1);
        } else if (viewId == R.id.choosedate_before_yesterday) {
            date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) - 2);
        }

        this.setDate(date);

        // The date is read back from the helper's active picker, not from the local Calendar; hour
        // and minute come from the calendar field.
        notifyDateSet(this.getYear(), this.getMonth(), this.getDayOfMonth());
    }

    private void notifyDateSet(int year, int month, int dayOfMonth) {
        if (dateSetListener != null) {
            dateSetListener.onDateSet(year, month, dayOfMonth, getHour(), getMinute());
        }
    }

    /**
     * Only checking animates; unchecking just clears the chip.
     */
    public void selectView(Chip view, boolean selected) {
        view.setChecked(selected);
        if (selected) {
            ViewAnimUtils.bounceView(view);
        }
    }

    public void setDate(Calendar date) {
        // The helper updates every picker that exists, not only the visible one.
        this.dateHelper.setDate(date);
    }

    public void setEnableQuickChoose(boolean enabled) {
        this.findViewById(R.id.scroll_date_bar).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs summaryText from onFinishInflate; also refreshes the summary with the current date and
     * time.
     */
    public void setEnableTime(boolean enabled) {
        this.timeEnabled = enabled;
        this.summaryText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        updateSummary();
    }

    /**
     * Milliseconds since the epoch; init already caps the range at the current time, and calling
     * this replaces that limit.
     */
    public void setMaxDate(long date) {
        this.dateHelper.setMaxDate(date);
    }

    public void setMinDate(long date) {
        this.dateHelper.setMinDate(date);
    }

    public void setOnDateSetListener(OnDateSetListener l) {
        this.dateSetListener = l;
    }

    /**
     * Keeps the picker and the calendar in step; setHour and setMinute exist from API 23, and
     * older versions use the deprecated current-hour pair.
     */
    public void setTime(int hour, int minute) {
        if (this.timePicker != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.timePicker.setHour(hour);
                this.timePicker.setMinute(minute);
            } else {
                this.timePicker.setCurrentHour(hour);
                this.timePicker.setCurrentMinute(minute);
            }
        }
        this.calendar.set(Calendar.HOUR_OF_DAY, hour);
        this.calendar.set(Calendar.MINUTE, minute);
    }

    private void updateDateSummary() {
        this.summaryText.setText(FunctionUtils.getString(R.string.my_bill_date) + " " + DateUtils.formatDate(this.calendar.getTimeInMillis()));
    }

    private void updateSummary() {
        this.summaryText.setText(FunctionUtils.getString(R.string.label_time) + " " + DateUtils.formatDateTime(this.calendar.getTimeInMillis()));
    }

    /**
     * Copies the picked date into calendar, then checks each chip whose day matches relative to
     * today; within the current month, picking the 14th when today is the 15th checks yesterday,
     * since 15 == 14 + 1.
     */
    private void updateQuickChips(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        int fullYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        this.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (year == fullYear) {
            if (currentMonth == month) {
                selectView(todayChip, currentDay == dayOfMonth);
                selectView(yesterdayChip, currentDay == dayOfMonth + 1);
                selectView(dayBeforeYesterdayChip, currentDay == dayOfMonth + 2);
            } else {
                // The month differs, so today cannot match. On the 1st, the last two days of the
                // previous month's length count as yesterday and the day before: with a 30-day
                // month, the 30th checks yesterday and the 29th the day before. On the 2nd, only
                // the last day counts, as the day before.
                this.selectView(todayChip, false);
                if (currentDay == 1) {
                    cal.set(Calendar.MONTH, currentMonth - 1);
                    int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    selectView(yesterdayChip, dayOfMonth == lastDate);
                    selectView(dayBeforeYesterdayChip, dayOfMonth == lastDate - 1);
                } else if (currentDay == 2) {
                    cal.set(Calendar.MONTH, currentMonth - 1);
                    selectView(yesterdayChip, false);
                    selectView(dayBeforeYesterdayChip, dayOfMonth == cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    selectView(yesterdayChip, false);
                    selectView(dayBeforeYesterdayChip, false);
                }
            }
        } else {
            // A different year never matches any chip.
            selectView(todayChip, false);
            selectView(yesterdayChip, false);
            selectView(dayBeforeYesterdayChip, false);
        }

    }

    /**
     * Date parts come from the active picker, time parts from the calendar field.
     */
    public int getDayOfMonth() {
        return this.dateHelper.getDayOfMonth();
    }

    public int getHour() {
        return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return this.calendar.get(Calendar.MINUTE);
    }

    /**
     * Zero-based like Calendar.MONTH, so January is 0.
     */
    public int getMonth() {
        return this.dateHelper.getMonth();
    }

    public int getYear() {
        return this.dateHelper.getYear();
    }

    /**
     * Always false: the view handles no back presses itself.
     */
    public boolean onBackPressed() {
        return false;
    }
}

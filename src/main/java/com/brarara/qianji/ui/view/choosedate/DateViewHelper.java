/*
 * Drives two interchangeable date pickers inside one container: the custom AppDatePicker in mode
 * 1, called number mode, and a system DatePicker in mode 2 that is inflated only when first
 * needed. The mode is kept under one preference key, read by init and rewritten on every toggle.
 * Reads such as getYear go to the active picker, while setDate and the min and max bounds go to
 * every picker that exists, with bounds kept in fields so a picker created later can receive them.
 * Date changes from either picker reach the single DateChangedListener.
 */
package com.brarara.qianji.ui.view.choosedate;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import lib.base.core.prefs.PrefUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.view.AppDatePicker;

import java.util.Calendar;

class DateViewHelper {
    AppDatePicker customDatePicker;
    DatePicker systemDatePicker;
    private FrameLayout container;
    private DateChangedListener dateChangedListener;
    /**
     * -1 means no bound; toggleMode re-applies a bound only when it is above 0.
     */
    private long maxDate = -1;
    private long minDate = -1;
    /**
     * 1 selects the custom picker, 2 the system picker.
     */
    private int viewMode = 1;

    public interface DateChangedListener {
        void onDateChanged(int year, int month, int dayOfMonth);
    }

    public DateViewHelper() {
    }

    boolean isNumberMode() {
        return viewMode == 1;
    }

    boolean readNumberModePref() {
        // Defaults to true, so the custom picker is shown until the user switches.
        return PrefUtils.getBoolean("date_view_mode_number", true);
    }

    /**
     * Runs at most once and needs customDatePicker set, since its context chooses the light or
     * dark layout; the picker is added full width with wrapping height (-1, -2).
     */
    private void ensureSystemPicker() {
        if (this.systemDatePicker != null) return;
        int layoutRes = ThemeHelper.INSTANCE.isUsingDarkTheme(customDatePicker.getContext()) ? R.layout.date_view_layout_system_dark : R.layout.date_view_layout_system;
        this.systemDatePicker = (DatePicker) LayoutInflater.from(this.customDatePicker.getContext()).inflate(layoutRes, null);
        this.container.addView(this.systemDatePicker, new FrameLayout.LayoutParams(-1, -2));
    }

    /**
     * systemDatePicker is never null in mode 2, because both places that set mode 2 also call
     * ensureSystemPicker.
     */
    public int getDayOfMonth() {
        return isNumberMode() ? this.customDatePicker.getDayOfMonth() : this.systemDatePicker.getDayOfMonth();
    }

    public int getMonth() {
        return isNumberMode() ? this.customDatePicker.getMonth() : this.systemDatePicker.getMonth();
    }

    public int getYear() {
        return isNumberMode() ? this.customDatePicker.getYear() : this.systemDatePicker.getYear();
    }

    public void init(AppDatePicker appDatePicker, FrameLayout container) {
        this.customDatePicker = appDatePicker;
        this.container = container;

        if (readNumberModePref()) {
            this.viewMode = 1;
        } else {
            this.viewMode = 2;
            ensureSystemPicker();
            this.customDatePicker.setVisibility(View.GONE);
        }

        // Comes after any system picker is created so both pickers get the limit; dates after now
        // stay blocked until setMaxDate is called again.
        this.setMaxDate(System.currentTimeMillis());
        if (this.systemDatePicker != null) {
            DatePicker.OnDateChangedListener onDateChangedListener = (view, year, date, dayOfMonth) -> {
                if (dateChangedListener != null) {
                    dateChangedListener.onDateChanged(year, date, dayOfMonth);
                }
            };
            // The change listener is attached here only if the system picker already exists at init.
            // One created later by toggleMode gets its listener there.
            if (Build.VERSION.SDK_INT >= 26) {
                systemDatePicker.setOnDateChangedListener(onDateChangedListener);
            } else {
                // Before API 26 the listener can only be attached through init, which also moves
                // the picker to today's date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                systemDatePicker.init(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE),
                        onDateChangedListener);
            }
        }
        if (this.customDatePicker != null) {
            this.customDatePicker.setOnDateChangedListener((picker, year, date, dayOfMonth) -> {
                if (dateChangedListener != null)
                    dateChangedListener.onDateChanged(year, date, dayOfMonth);
            });
        }
    }

    /**
     * True when either picker is visible, whichever mode is active.
     */
    public boolean isVisible() {
        return (customDatePicker != null && customDatePicker.getVisibility() == View.VISIBLE)
                || (systemDatePicker != null && systemDatePicker.getVisibility() == View.VISIBLE);
    }

    /**
     * Calendar.DATE and DAY_OF_MONTH are the same field, so both pickers get the same day.
     */
    public void setDate(Calendar calendar) {
        if (this.customDatePicker != null)
            this.customDatePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (this.systemDatePicker != null)
            this.systemDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    public void setMaxDate(long maxDate) {
        if (this.customDatePicker != null) this.customDatePicker.setMaxDate(maxDate);
        if (this.systemDatePicker != null) this.systemDatePicker.setMaxDate(maxDate);

        // Stored even when a picker is missing, for toggleMode to apply later.
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        if (this.customDatePicker != null) this.customDatePicker.setMinDate(minDate);
        if (this.systemDatePicker != null) this.systemDatePicker.setMinDate(minDate);

        this.minDate = minDate;
    }

    public void setOnDateChangedListener(DateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * Showing reveals only the active picker; hiding removes both.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (isNumberMode()) {
                ViewAnimUtils.showView(customDatePicker);
            } else {
                ViewAnimUtils.showView(systemDatePicker);
            }
        } else {
            ViewAnimUtils.goneView(this.customDatePicker);
            ViewAnimUtils.goneView(this.systemDatePicker);
        }
    }

    /**
     * Returns true when number mode is active after the toggle, and writes the new mode to the
     * preference each time.
     */
    public boolean toggleMode() {
        if (isNumberMode()) {
            this.viewMode = 2;
            PrefUtils.putBoolean("date_view_mode_number", false);
            // A system picker created here takes the stored bounds and starts at the custom
            // picker's date, so switching keeps the chosen day.
            if (systemDatePicker == null) {
                ensureSystemPicker();
                if (this.minDate > 0) this.systemDatePicker.setMinDate(this.minDate);
                if (this.maxDate > 0) this.systemDatePicker.setMaxDate(this.maxDate);
                this.systemDatePicker.init(customDatePicker.getYear(), customDatePicker.getMonth(), customDatePicker.getDayOfMonth(),
                        (view, year, date, dayOfMonth) -> {
                            if (dateChangedListener != null) dateChangedListener.onDateChanged(year, date, dayOfMonth);
                        });
            }
            ViewAnimUtils.goneView(this.customDatePicker);
            ViewAnimUtils.showView(this.systemDatePicker);
            return false;
        }
        this.viewMode = 1;
        PrefUtils.putBoolean("date_view_mode_number", true);
        ViewAnimUtils.goneView(this.systemDatePicker);
        ViewAnimUtils.showView(this.customDatePicker);
        return true;
    }
}

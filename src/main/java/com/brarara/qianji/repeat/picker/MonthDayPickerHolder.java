/*
 * View holder for a month picker, a day picker and a confirm button whose click handling is left
 * to the caller through getBtnConfirm. The month picker holds values 1 to 12 but shows short month
 * names from the default locale, and the day picker runs 1 to 31. Whenever the user changes the
 * month, the day picker's upper bound is reset to that month's length, with February allowed 29
 * days so a leap day can be picked. Neither wheel wraps around from its last value to its first.
 */
package com.brarara.qianji.repeat.picker;

import android.view.View;
import android.widget.NumberPicker;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.text.DateFormatSymbols;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class MonthDayPickerHolder extends BaseViewHolder {

    private final String[] shortMonths;
    private final View btnConfirm;
    private final NumberPicker monthView;
    private final NumberPicker dateView;

    public MonthDayPickerHolder(View view) {
        super(view);
        // Short month names for the default locale, where index 0 is January.
        this.shortMonths = new DateFormatSymbols().getShortMonths();
        this.btnConfirm = fview(R.id.btn_confirm);
        this.monthView = fview(R.id.month);
        this.dateView = fview(R.id.date);
        NumberPicker monthView = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView, "monthView");
        monthView.setMinValue(1);
        NumberPicker monthView2 = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView2, "monthView");
        monthView2.setMaxValue(12);
        NumberPicker monthView3 = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView3, "monthView");
        monthView3.setWrapSelectorWheel(false);
        NumberPicker monthView4 = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView4, "monthView");
        // Picker value 1 maps to array index 0, so the range from index 0 up to the maximum, 12,
        // gives exactly 12 labels. That matches the value count NumberPicker expects for 1 to 12.
        int minValue = monthView4.getMinValue() - 1;
        NumberPicker monthView5 = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView5, "monthView");
        String[] displayed = Arrays.copyOfRange(this.shortMonths, minValue, monthView5.getMaxValue());
        NumberPicker monthView6 = this.monthView;
        Intrinsics.checkNotNullExpressionValue(monthView6, "monthView");
        monthView6.setDisplayedValues(displayed);
        NumberPicker dateView = this.dateView;
        Intrinsics.checkNotNullExpressionValue(dateView, "dateView");
        dateView.setMinValue(1);
        NumberPicker dateView2 = this.dateView;
        Intrinsics.checkNotNullExpressionValue(dateView2, "dateView");
        // Starts at 31, which fits January, the picker's starting month; the listener below
        // narrows this bound only when the month changes.
        dateView2.setMaxValue(31);
        NumberPicker dateView3 = this.dateView;
        Intrinsics.checkNotNullExpressionValue(dateView3, "dateView");
        dateView3.setWrapSelectorWheel(false);
        this.monthView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override // android.widget.NumberPicker.OnValueChangeListener
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // February is capped at 29 days, not 28, since no year is known here.
                if (newVal == 2) {
                    NumberPicker dateView = MonthDayPickerHolder.this.getDateView();
                    Intrinsics.checkNotNullExpressionValue(dateView, "dateView");
                    dateView.setMinValue(1);
                    NumberPicker dateView2 = MonthDayPickerHolder.this.getDateView();
                    Intrinsics.checkNotNullExpressionValue(dateView2, "dateView");
                    dateView2.setMaxValue(29);
                } else {
                    // Months 1, 3, 5 and 7 (odd, before August), 8, and 10 and 12 (even, after
                    // August) have 31 days. For example, 9 is above 8 and odd, so it gets 30,
                    // while 10 is above 8 and even, so it gets 31.
                    boolean is31Month = newVal == 8 || (newVal < 8 && newVal % 2 == 1) || (newVal > 8 && newVal % 2 == 0);
                    NumberPicker dateView3 = MonthDayPickerHolder.this.getDateView();
                    Intrinsics.checkNotNullExpressionValue(dateView3, "dateView");
                    dateView3.setMinValue(1);
                    NumberPicker dateView4 = MonthDayPickerHolder.this.getDateView();
                    Intrinsics.checkNotNullExpressionValue(dateView4, "dateView");
                    // Lowering the maximum also pulls a selected day above it down to the new
                    // bound, so picking April after day 31 leaves day 30 selected.
                    dateView4.setMaxValue(is31Month ? 31 : 30);
                }
                NumberPicker dateView5 = MonthDayPickerHolder.this.getDateView();
                Intrinsics.checkNotNullExpressionValue(dateView5, "dateView");
                // Changing the range can turn wrapping back on, so it is switched off again after
                // every change.
                dateView5.setWrapSelectorWheel(false);
            }
        });
        ViewAnimUtils.setupNumberPicker(this.monthView);
        ViewAnimUtils.setupNumberPicker(this.dateView);
    }

    public final View getBtnConfirm() {
        return this.btnConfirm;
    }

    public final NumberPicker getMonthView() {
        return this.monthView;
    }

    public final NumberPicker getDateView() {
        return this.dateView;
    }
}

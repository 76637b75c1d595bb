/*
 * A shared do-nothing listener for calendar month changes, passed where a listener is required but
 * month swipes need no action.
 */
package com.brarara.qianji.ui.calendar;

import com.haibin.calendarview.CalendarView;

final class EmptyMonthChangeListener implements CalendarView.OnMonthChangeListener {
    public static final EmptyMonthChangeListener INSTANCE = new EmptyMonthChangeListener();

    @Override
    public final void onMonthChange(int year, int month) {
    }

    EmptyMonthChangeListener() {
    }
}

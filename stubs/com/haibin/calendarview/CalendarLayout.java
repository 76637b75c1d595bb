/*
 * Stand-in for the calendar view com.haibin:calendarview:3.7.1 (served by no registry).
 * The container the app puts its CalendarView in: a plain vertical LinearLayout (it does not fold
 * the month into one week).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

/*
 * Holds the calendar row of the list. The constructor limits the calendar to sixteen years either
 * side of the current year and, when given a one-based year and month, scrolls to that month. bind
 * passes the day marks to the calendar and may then show a swipe guide. The guide is inflated from
 * a ViewStub the first time, and its touch listener hides it and saves the flag that keeps it from
 * coming back.
 */
package com.brarara.qianji.ui.calendar;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.view.calendarview.QJCalendarView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.base.core.prefs.PrefUtils;
import app.log.Logger;
import app.ui.dialog.ViewAnimUtils;

import java.util.Calendar;
import java.util.HashMap;

public final class CalendarViewHolder extends BaseViewHolder {
    /**
     * The number of years either side of the current year; the constructor uses the same value as
     * a literal.
     */
    public static final int YEAR_RANGE = 16;
    public static final CalendarViewHolder.CompanionHolder Companion = new CalendarViewHolder.CompanionHolder();
    private final QJCalendarView calendarView;
    private View slideGuideView;
    private ViewStub slideGuideStub;

    // Shown in debug builds, otherwise only until the guide flag has been saved.
    private final void showSlideGuide() {
        // The stub is inflated only once per holder. Later binds just replay the animation on the
        // guide view found then.
        if ((Logger.isDebug() || !PrefUtils.getBoolean("show_calendar_slide_guide2", false))) {
            if (this.slideGuideStub == null) {
                this.slideGuideStub = (ViewStub) this.calendarView.findViewById(R.id.slide_guide_stub);
                View stub = this.slideGuideStub.inflate();
                this.slideGuideView = stub.findViewById(R.id.slide_guide_view);
                ViewAnimUtils.showView(stub);
                stub.setOnTouchListener(HideOnTouchListener.INSTANCE);
            }

            // Slides the guide 40 pixels either side, 800 ms per pass, reversing direction each
            // time. A repeat count of 10 gives 11 passes in all.
            TranslateAnimation animation = new TranslateAnimation(-40.0F, 40.0F, 0.0F, 0.0F);
            animation.setDuration(800L);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setRepeatMode(2);
            animation.setRepeatCount(10);
            View guideView = this.slideGuideView;
            if (guideView != null) {
                guideView.startAnimation(animation);
            }

        }
    }

    /**
     * Runs on every bind, so while the flag is unset the guide animation restarts each time.
     */
    public final void bind(HashMap<String, com.haibin.calendarview.Calendar> schemes) {
        this.calendarView.setSchemeDate(schemes);
        this.showSlideGuide();
    }

    public final QJCalendarView getCalendarView() {
        return this.calendarView;
    }

    public CalendarViewHolder(View itemView, int curYear, int curMonth) {
        super(itemView);
        View view = this.fview(R.id.calendarView);
        this.calendarView = (QJCalendarView) view;
        int curYearNo = Calendar.getInstance().get(1);
        // The range runs from January 1 sixteen years back to December 31 sixteen years ahead;
        // months here are one-based.
        this.calendarView.setRange(curYearNo - 16, 1, 1, curYearNo + 16, 12, 31);
        if (curYear > 0 && curMonth > 0) {
            // curMonth is one-based here; the day is today's day of the month, limited to that month's length.
            Calendar monthCal = Calendar.getInstance();
            // clear() resets every field so that getActualMaximum depends only on the given year
            // and month.
            monthCal.clear();
            monthCal.set(curYear, curMonth - 1, 1);
            int day = Math.min(Calendar.getInstance().get(5), monthCal.getActualMaximum(5));
            this.calendarView.scrollToCalendar(curYear, curMonth, day, false);
        }

    }

    // Year and month fall back to -1 when the mask marks them as omitted.
    public CalendarViewHolder(View itemView, int curYear, int curMonth, int mask, DefaultConstructorMarker marker) {
        this(itemView, (mask & 2) != 0 ? -1 : curYear, (mask & 4) != 0 ? -1 : curMonth);
    }

    public static final class CompanionHolder {
        private CompanionHolder() {
        }
    }
}

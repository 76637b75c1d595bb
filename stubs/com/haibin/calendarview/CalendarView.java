/*
 * Stand-in for the calendar view com.haibin:calendarview:3.7.1 (served by no registry).
 * A week-day header over a ViewPager of month grids (weeks start on Sunday), one page per month of
 * the range. A day marked through setSchemeDate shows a dot, or its scheme text when it has one;
 * the selected day is circled and today is in the accent colour. Tapping a day selects it
 * (onCalendarSelect with isClick true, or onCalendarOutOfRange); turning to another month, by swipe
 * or by scrollToCalendar, selects a day there (the given day, today, or the 1st), reports it with
 * isClick false and reports the month change. Views are built in code, with no resources.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private static final String WEEK_DAYS = "日一二三四五六";

    private final ViewPager pager;
    private final int cellHeight;
    private final int accentColor;
    private int minYear = 1971, minMonth = 1, minDay = 1, maxYear = 2055, maxMonth = 12, maxDay = 31;
    private Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    /** The day to select when the next page change comes from scrollToCalendar. */
    private int pendingDay;
    /** Set while setRange rebuilds the pages: those page changes select nothing. */
    private boolean rebuilding;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener calendarSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellHeight = dp(48);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentColor = a.getColor(0, 0xFF009688);
        a.recycle();

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setText(WEEK_DAYS.substring(i, i + 1));
            name.setGravity(Gravity.CENTER);
            name.setTextColor(0x8A000000);
            week.addView(name, new LinearLayout.LayoutParams(0, dp(24), 1));
        }
        column.addView(week);
        pager = new ViewPager(context);
        pager.setAdapter(new MonthAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!rebuilding) {
                    onMonthShown(position);
                }
            }
        });
        column.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6 * cellHeight));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = calendarOf(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
        pager.setCurrentItem(indexOf(selected.getYear(), selected.getMonth()), false);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.calendarSelectListener = listener;
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    /** Marks the days in the map, which is keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = new HashMap<>(schemeDates);
        redraw();
    }

    /** Limits the months shown; the selected month stays shown, and no listener is called. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
        rebuilding = true;
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(Math.max(0, Math.min(monthCount() - 1, indexOf(selected.getYear(), selected.getMonth()))), false);
        rebuilding = false;
    }

    /** Month 1 to 12; a date outside the range is ignored. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        int index = indexOf(year, month);
        if (index < 0 || index >= monthCount()) {
            return;
        }
        if (index == pager.getCurrentItem()) {
            select(year, month, day, false);
        } else {
            pendingDay = day;
            pager.setCurrentItem(index, smoothScroll);
        }
    }

    private void onMonthShown(int position) {
        int year = minYear + (minMonth - 1 + position) / 12;
        int month = (minMonth - 1 + position) % 12 + 1;
        int day = pendingDay;
        pendingDay = 0;
        if (day <= 0) {
            java.util.Calendar today = java.util.Calendar.getInstance();
            boolean current = today.get(java.util.Calendar.YEAR) == year && today.get(java.util.Calendar.MONTH) + 1 == month;
            day = current ? today.get(java.util.Calendar.DAY_OF_MONTH) : 1;
        }
        select(year, month, Math.min(day, daysIn(year, month)), false);
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void select(int year, int month, int day, boolean isClick) {
        Calendar calendar = calendarOf(year, month, day);
        int date = (year * 100 + month) * 100 + day;
        if (date < (minYear * 100 + minMonth) * 100 + minDay || date > (maxYear * 100 + maxMonth) * 100 + maxDay) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        selected = calendar;
        redraw();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    /** The marked day from the scheme map, or a new unmarked one. */
    private Calendar calendarOf(int year, int month, int day) {
        Calendar marked = schemes.get(Calendar.key(year, month, day));
        if (marked != null) {
            return marked;
        }
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private void redraw() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).invalidate();
        }
    }

    private int indexOf(int year, int month) {
        return (year - minYear) * 12 + month - minMonth;
    }

    private int monthCount() {
        return indexOf(maxYear, maxMonth) + 1;
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Math.max(0, monthCount());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthGrid grid = new MonthGrid(container.getContext(), minYear + (minMonth - 1 + position) / 12,
                    (minMonth - 1 + position) % 12 + 1);
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /** One month: six rows of seven day cells. */
    private final class MonthGrid extends View {
        private final int year;
        private final int month;
        private final int firstColumn;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthGrid(Context context, int year, int month) {
            super(context);
            this.year = year;
            this.month = month;
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            firstColumn = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            float sp = getResources().getDisplayMetrics().scaledDensity;
            java.util.Calendar today = java.util.Calendar.getInstance();
            // Only this month's days are drawn, and the cells before and after them stay blank,
            // while the library by default also fills them with the neighbouring months' days.
            for (int day = 1; day <= daysIn(year, month); day++) {
                float cx = ((firstColumn + day - 1) % 7 + 0.5f) * cellWidth;
                float top = (firstColumn + day - 1) / 7 * cellHeight;
                float numberY = top + cellHeight * 0.45f;
                boolean isSelected = selected.getYear() == year && selected.getMonth() == month && selected.getDay() == day;
                boolean isToday = today.get(java.util.Calendar.YEAR) == year && today.get(java.util.Calendar.MONTH) + 1 == month
                        && today.get(java.util.Calendar.DAY_OF_MONTH) == day;
                if (isSelected) {
                    paint.setColor(accentColor);
                    canvas.drawCircle(cx, numberY - 5 * sp, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                }
                paint.setTextSize(15 * sp);
                paint.setColor(isSelected ? Color.WHITE : isToday ? accentColor : 0xDE000000);
                canvas.drawText(String.valueOf(day), cx, numberY, paint);

                Calendar marked = schemes.get(Calendar.key(year, month, day));
                if (marked != null) {
                    paint.setColor(isSelected ? Color.WHITE : marked.markColor(0xFFFF7043));
                    String text = marked.getScheme() == null ? "" : marked.getScheme().trim();
                    if (text.isEmpty()) {
                        canvas.drawCircle(cx, top + cellHeight * 0.72f, 2 * sp, paint);
                    } else {
                        paint.setTextSize(10 * sp);
                        canvas.drawText(text, cx, top + cellHeight * 0.78f, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int column = (int) (event.getX() / (getWidth() / 7f));
                int day = (int) (event.getY() / cellHeight) * 7 + column - firstColumn + 1;
                if (column >= 0 && column < 7 && event.getY() >= 0 && day >= 1 && day <= daysIn(year, month)) {
                    select(year, month, day, true);
                }
            }
            return true;
        }
    }
}

/*
 * Describes a date span and turns it into a query key and value. A month gives "month" with
 * "year,month", a year gives "year" with the year, and everything else gives "date" with "-1" for
 * all time or a start and end in seconds. No mode field is stored: predicates such as
 * isMonthFilter and isYearFilter work the mode out from the year, month, quarter, flag and range
 * fields. getValue and the second-based getters test month, then year, then all time, and fall
 * back to start and end. Factories build each mode, copy clones the range Calendars, and equals
 * compares only getValue.
 */
package com.brarara.qianji.filter.filters;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import app.device.vendor.DateUtils;

import com.brarara.qianji.R;

import java.util.Calendar;

/**
 * One of five modes: month (year and month above 0), year (year above 0, month at most 0), all
 * time (flag FLAG_ALL), an explicit start/end range, or a quarter (a range that keeps its year and
 * quarter). Setters reset the other mode's fields.
 */
public class DateFilter extends BaseFilter<String> {

    /**
     * Only FLAG_ALL changes the value, turning it into "-1". The other flags leave start and end
     * in charge and are read only by the is-methods and getTitle.
     */
    public static final int FLAG_ALL = 103;
    public static final int FLAG_LATEST_2_YEARS = 102;
    public static final int FLAG_LATEST_1_YEARS = 101;
    public static final int FLAG_THIS_3_YEARS = 104;

    public static DateFilter newMonthFilter(int year, int month) {
        DateFilter filter = new DateFilter();
        filter.setMonthFilter(year, month);
        return filter;
    }

    public static DateFilter newYearFilter() {
        // Uses the current year from the device clock and time zone.
        return newYearFilter(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static DateFilter newYearFilter(int year) {
        DateFilter filter = new DateFilter();
        filter.setYearFilter(year);
        return filter;
    }

    /**
     * quarter is 1 to 4; the filter covers the quarter's three months as a range and keeps its
     * year.
     */
    public static DateFilter newQuarterFilter(int year, int quarter) {
        Calendar startDate = Calendar.getInstance();
        // The month field is zero-based, so quarter 2 gives month 3, which is April, with day 1.
        startDate.set(year, (quarter - 1) * 3, 1);
        DateUtils.toStartOfDay(startDate);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        // The end is one millisecond before the same start time three months later; for quarter 2
        // that is just before the start of 1 July.
        endDate.add(Calendar.MONTH, 3);
        endDate.setTimeInMillis(endDate.getTimeInMillis() - 1);
        DateFilter filter = new DateFilter();
        filter.setTimeRangeFilter(startDate, endDate);
        // Set after setTimeRangeFilter, because that call resets year and quarter to -1. With
        // quarter above 0 and month -1 the filter is neither a month nor a year filter, so getKey
        // gives "date" and getValue gives the range in seconds.
        filter.year = year;
        filter.quarter = quarter;
        return filter;
    }

    public static DateFilter copy(DateFilter other) {
        DateFilter filter = new DateFilter();
        filter.year = other.year;
        filter.month = other.month;
        filter.quarter = other.quarter;
        filter.flag = other.flag;
        // The Calendars are cloned, so changing the copy's range leaves the original untouched.
        filter.start = other.start == null ? null : (Calendar) other.start.clone();
        filter.end = other.end == null ? null : (Calendar) other.end.clone();
        return filter;
    }

    /**
     * Name of a preset range (FLAG_ALL, FLAG_LATEST_1_YEARS, FLAG_LATEST_2_YEARS,
     * FLAG_THIS_3_YEARS); null for other flags.
     */
    public static String getTitle(int flag, Context context) {
        switch (flag) {
            case FLAG_ALL:
                return context.getString(R.string.all);
            case FLAG_LATEST_1_YEARS:
                return context.getString(R.string.date_filter_latest_1_years);
            case FLAG_LATEST_2_YEARS:
                return context.getString(R.string.date_filter_this_2_years);
            case FLAG_THIS_3_YEARS:
                return context.getString(R.string.date_filter_this_3_years);
        }
        return null;
    }

    public static DateFilter newAllFilter() {
        DateFilter filter = new DateFilter();
        // No range is set here. FLAG_ALL alone makes getValue return "-1" and makes the
        // second-based getters return 0 and Long.MAX_VALUE.
        filter.setTimeRangeFilter(null, null, FLAG_ALL);
        return filter;
    }

    public static DateFilter newMonthFilter() {
        Calendar today = Calendar.getInstance();
        DateFilter filter = new DateFilter();
        // Calendar months are zero-based, so one is added to store a month from 1 to 12.
        filter.setMonthFilter(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        return filter;
    }

    @Override
    public String getValue() {
        // For example, year 2024 with month 3 gives "2024,3", and a year filter for 2024 gives
        // "2024".
        if (isMonthFilter()) return year + "," + month;
        else if (isYearFilter()) return "" + year;
        else if (isAllTime()) return "-1";
        return getStartInSecond() + "," + getEndInSecond();
    }

    private int year;
    private int month;

    /**
     * Preset marker, -1 when there is none. It is public, so writing it directly changes what
     * isAllTime and getValue report.
     */
    public int flag = -1;
    /**
     * 1 to 4 for a quarter filter, else -1.
     */
    public int quarter = -1;

    private Calendar start;
    private Calendar end;

    public void setSingleDayFilter(long singleDay) {
        Calendar startDate = Calendar.getInstance();
        // singleDay is in seconds and is scaled to milliseconds for DateUtils. The range runs from
        // that day's start to its end, as DateUtils computes them.
        long timestamp = singleDay * 1000;
        startDate.setTimeInMillis(DateUtils.getDayStartMillis(timestamp));
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(DateUtils.getDayEndMillis(timestamp));
        setTimeRangeFilter(startDate, endDate);
    }

    public DateFilter setMonthFilter(Calendar month) {
        setMonthFilter(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        return this;
    }

    /**
     * month runs from 1 to 12, and both values must be above 0 for isMonthFilter to hold. Clearing
     * the range, flag and quarter keeps every other mode test false.
     */
    public void setMonthFilter(int year, int month) {
        this.year = year;
        this.month = month;
        this.start = null;
        this.end = null;
        this.flag = -1;
        this.quarter = -1;
    }

    /**
     * Setting month and quarter to -1 is what makes isYearFilter true and isMonthFilter false.
     */
    public void setYearFilter(int year) {
        this.year = year;
        this.month = -1;
        this.start = null;
        this.end = null;
        this.flag = -1;
        this.quarter = -1;
    }

    public void setTimeRangeFilter(Calendar start, Calendar end) {
        setTimeRangeFilter(start, end, -1);
    }

    /**
     * Setting year and month to -1 keeps the month and year tests false. Without FLAG_ALL,
     * getValue reads start and end, so both must be non-null.
     */
    public void setTimeRangeFilter(Calendar start, Calendar end, int flag) {
        this.start = start;
        this.end = end;
        this.year = -1;
        this.month = -1;
        this.flag = flag;
        this.quarter = -1;
    }

    @Override
    public String getKey() {
        // Quarter, range and all-time filters all share the key "date".
        if (isMonthFilter()) {
            return "month";
        } else if (isYearFilter()) {
            return "year";
        }
        return "date";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: year, month, start, end,
        // flag, quarter.
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeSerializable(this.start);
        dest.writeSerializable(this.end);
        dest.writeInt(this.flag);
        dest.writeInt(this.quarter);
    }

    /**
     * A new filter has year and month 0 and no range or flag, so no mode test holds until a setter
     * runs.
     */
    public DateFilter() {
    }

    protected DateFilter(Parcel in) {
        this.year = in.readInt();
        this.month = in.readInt();
        // The Calendars come back through Java serialization, matching writeSerializable.
        this.start = (Calendar) in.readSerializable();
        this.end = (Calendar) in.readSerializable();
        this.flag = in.readInt();
        this.quarter = in.readInt();
    }

    public boolean isAllTime() {
        return this.flag == FLAG_ALL;
    }

    public boolean isQuarter() {
        return this.quarter > 0;
    }

    public boolean isLatest1Years() {
        return this.flag == FLAG_LATEST_1_YEARS;
    }

    public boolean isThis2Years() {
        return this.flag == FLAG_LATEST_2_YEARS;
    }

    public boolean isThis3Years() {
        return this.flag == FLAG_THIS_3_YEARS;
    }

    /**
     * 是否为本月的月份筛选
     */
    public boolean isCurrentMonth() {
        Calendar today = Calendar.getInstance();
        return isMonthFilter() && year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1;
    }

    public boolean isCurrentYear() {
        Calendar today = Calendar.getInstance();
        return isYearFilter() && year == today.get(Calendar.YEAR);
    }

    public boolean isDateRangeFilter() {
        // Excludes quarter filters, whose year is positive, and all-time filters, whose start and
        // end are null.
        return year < 0 && month < 0 && start != null && end != null;
    }

    /**
     * 是否为上月的月份筛选
     */
    public boolean isLastMonth() {
        Calendar today = Calendar.getInstance();
        // Stepping back one month handles January: in January 2024 this matches year 2023, month
        // 12.
        today.add(Calendar.MONTH, -1);
        return isMonthFilter() && today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1;
    }

    public boolean isLastYear() {
        Calendar today = Calendar.getInstance();
        return isYearFilter() && year == today.get(Calendar.YEAR) - 1;
    }

    public boolean isMonthFilter() {
        return year > 0 && month > 0;
    }

    public boolean isYearFilter() {
        // A quarter filter keeps its year, but the quarter test excludes it here.
        return year > 0 && month <= 0 && quarter <= 0;
    }

    public Calendar getEnd() {
        return end;
    }

    public Calendar getStart() {
        return start;
    }

    public long getStartInSecond() {
        if (isMonthFilter()) {
            Calendar calendarStart = Calendar.getInstance();
            // Only the fields set here change. Milliseconds keep the current time's value, and the
            // division by 1000 drops them. For example, month 3 of 2024 gives local midnight on 1
            // March 2024, in seconds.
            calendarStart.set(Calendar.YEAR, year);
            calendarStart.set(Calendar.MONTH, month - 1);
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            calendarStart.set(Calendar.HOUR_OF_DAY, 0);
            calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
            return calendarStart.getTimeInMillis() / 1000L;
        } else if (isYearFilter()) {
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(Calendar.YEAR, year);
            calendarStart.set(Calendar.MONTH, 0);
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            calendarStart.set(Calendar.HOUR_OF_DAY, 0);
            calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
            return calendarStart.getTimeInMillis() / 1000L;
        } else if (isAllTime()) {
            return 0;
        }
        // The range start is taken back to the start of its day, so any time on the start day is
        // included.
        return DateUtils.getDayStartMillis(this.start.getTimeInMillis()) / 1000L;
    }

    public int getYear() {
        return year;
    }

    public DateFilter convertToTimeRangeFilter() {
        // Range, quarter and all-time filters return this same instance unchanged. Month and year
        // filters return a new range filter and leave this one as it was.
        DateFilter dateFilter = this;
        if (isMonthFilter()) {
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.YEAR, year);
            startTime.set(Calendar.MONTH, month - 1);
            DateUtils.toMonthStart(startTime);
            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.YEAR, year);
            // This is the zero-based index of the next month, and a lenient Calendar rolls month
            // 12 over to January of the next year. The end is one millisecond before the point
            // that DateUtils.toMonthStart gives for that month.
            endTime.set(Calendar.MONTH, month);
            DateUtils.toMonthStart(endTime);
            endTime.setTimeInMillis(endTime.getTimeInMillis() - 1);
            dateFilter = new DateFilter();
            dateFilter.setTimeRangeFilter(startTime, endTime);
        } else if (isYearFilter()) {
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.YEAR, year);
            startTime.set(Calendar.MONTH, 0);
            DateUtils.toMonthStart(startTime);
            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.YEAR, year + 1);
            endTime.set(Calendar.MONTH, 0);
            DateUtils.toMonthStart(endTime);
            endTime.setTimeInMillis(endTime.getTimeInMillis() - 1);
            dateFilter = new DateFilter();
            dateFilter.setTimeRangeFilter(startTime, endTime);
        }
        return dateFilter;
    }

    /**
     * 结束时间
     *
     * @return 时间戳，单位为秒
     */
    public long getEndInSecond() {
        if (isMonthFilter()) {
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.set(Calendar.YEAR, year);
            // month already equals the zero-based index of the following month, so the end is the
            // first second of the next month. For example, month 12 of 2023 gives 1 January 2024
            // 00:00, the next period's start rather than the last moment of this one.
            calendarEnd.set(Calendar.MONTH, month);
            calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
            calendarEnd.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.SECOND, 0);
            return calendarEnd.getTimeInMillis() / 1000L;
        } else if (isYearFilter()) {
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.set(Calendar.YEAR, year + 1);
            calendarEnd.set(Calendar.MONTH, 0);
            calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
            calendarEnd.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.SECOND, 0);
            return calendarEnd.getTimeInMillis() / 1000L;
        } else if (isAllTime()) {
            // All time ends at Long.MAX_VALUE, paired with 0 from getStartInSecond.
            return Long.MAX_VALUE;
        }
        // The range end is moved forward to the end of its day, so the whole end day is included.
        return DateUtils.getDayEndMillis(this.end.getTimeInMillis()) / 1000L;
    }

    public static final Creator<DateFilter> CREATOR = new Creator<DateFilter>() {
        @Override
        public DateFilter createFromParcel(Parcel source) {
            return new DateFilter(source);
        }

        @Override
        public DateFilter[] newArray(int size) {
            return new DateFilter[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateFilter)) return false;

        DateFilter other = (DateFilter) o;
        // Only getValue is compared. A quarter filter therefore equals a plain range with the same
        // bounds, and any two all-time filters are equal whatever their other fields hold.
        return TextUtils.equals(this.getValue(), other.getValue());
    }

    public int getMonth() {
        return month;
    }
}

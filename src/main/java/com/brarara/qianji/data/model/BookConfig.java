/*
 * Holds a book's statistics range setting as one short string, which Gson reads and writes under
 * "range" and a Parcel carries on its own. The string selects all time, year, quarter, the normal
 * calendar month (null or empty) or a custom month. A custom month starts on day N and is written
 * as "m" followed by N. The builder methods produce these strings and the is-methods classify
 * them. The start day is parsed lazily from the string and cached in a transient field, and the
 * static helpers use it to format a custom month's span and to choose the current month.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.R;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.Calendar;

import app.base.context.AppContextHolder;
import app.device.vendor.DateUtils;

/**
 * @should record some config of a book, like month config etc.
 * {
 *      "range": "m" // all, m3,  null or empty, y, q
 * }
 */
public class BookConfig implements Parcelable {

    public static String buildAllValue() {
        return VALUE_ALL;
    }

    /**
     * Day 1 is the ordinary calendar month, so any start of 1 or less maps to null (normal month);
     * for example, 15 gives "m15".
     */
    public static String buildRangeValue(int startOfMonth) {
        return startOfMonth <= 1 ? null : (VALUE_CUSTOM_MONTH_PREFIX + startOfMonth);
    }

    public static String buildYearValue() {
        return VALUE_YEAR;
    }

    public static String buildQuarterValue() {
        return VALUE_Quarter;
    }

    private static final String VALUE_ALL = "all"; //统计所有
    private static final String VALUE_Quarter = "q"; //某个季度
    private static final String VALUE_YEAR = "y"; //某一年
    private static final String VALUE_CUSTOM_MONTH_PREFIX = "m"; //从几号开始的自定义月，

    public static final Creator<BookConfig> CREATOR = new Creator<BookConfig>() {
        @Override
        public BookConfig createFromParcel(Parcel in) {
            return new BookConfig(in);
        }

        @Override
        public BookConfig[] newArray(int size) {
            return new BookConfig[size];
        }
    };

    /**
     * Returns null unless the config is a custom month. month goes straight into Calendar.MONTH,
     * so it is zero-based. The span runs from the start day in that month to the day before it in
     * the next month. For example, start 15 and month 2 give March 15 to April 14. With start 1
     * the end day becomes 0, which the lenient Calendar rolls back to the last day of the start
     * month, and a month of 11 rolls the end into the next year.
     */
    public static String getRangeDisplay(BookConfig config, int year, int month) {
        if (config == null || !config.isCustomMonth()) return null;
        int startDay = config.getStartOfMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        String start = DateUtils.formatDate(calendar.getTimeInMillis());
        calendar.set(Calendar.MONTH, month + 1);
        calendar.set(Calendar.DAY_OF_MONTH, startDay - 1);
        String end = DateUtils.formatDate(calendar.getTimeInMillis());
        return AppContextHolder.getContext().getString(R.string.custom_month_date_range_format, start, end);
    }

    /**
     * Returns the current time, moved back one month when today falls before the start of this
     * month's custom range. For example, a month starting on the 15th and checked on March 10
     * gives a calendar in February. DateFilter takes a one-based month here, hence the +1, and the
     * first element of the returned range is compared in seconds.
     */
    public static Calendar makeSureCurrentMonth(BookConfig config) {
        Calendar calendar = Calendar.getInstance();
        if (config != null && config.isCustomMonth()) {
            DateFilter dateFilter = DateFilter.newMonthFilter(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            long[] times = BillDbHelper.getTimeRangeInSec(dateFilter, config);
            if (calendar.getTimeInMillis() / 1000 < times[0]) {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
            }
        }
        return calendar;
    }

    /**
     * Cached start day parsed from rangeValue; null means it has not been parsed yet. Because it
     * is transient, Gson skips it and getStartOfMonth rebuilds it.
     */
    private transient Integer startOfMonth = null;
    @SerializedName("range")
    private String rangeValue;

    public BookConfig() {
    }

    /**
     * Stores the string unchecked; it is only validated when getStartOfMonth parses it.
     */
    public BookConfig(String rangeValue) {
        this.rangeValue = rangeValue;
    }

    /**
     * Reads only rangeValue, matching writeToParcel, so startOfMonth stays null until requested.
     */
    public BookConfig(Parcel in) {
        rangeValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rangeValue);
    }

    public String getRangeValue() {
        return rangeValue;
    }

    /**
     * Accepts "all", "y", "q", or "m" followed by an integer of at least 1; anything else, null
     * included, leaves rangeValue null (normal month). The start day is reset to 1 first and is
     * replaced only by a valid custom number. For example, "m20" gives 20, while "m0" or a
     * non-numeric "mx" falls back to null and 1.
     */
    public void setRangeValue(String rangeValue) {
        startOfMonth = 1;
        this.rangeValue = null;
        if (TextUtils.equals(VALUE_ALL, rangeValue)) {
            this.rangeValue = rangeValue;
        } else if (TextUtils.equals(VALUE_YEAR, rangeValue)) {
            this.rangeValue = rangeValue;
        } else if (TextUtils.equals(VALUE_Quarter, rangeValue)) {
            this.rangeValue = rangeValue;
        } else if (!TextUtils.isEmpty(rangeValue) && rangeValue.startsWith(VALUE_CUSTOM_MONTH_PREFIX)) {
            try {
                int value = Integer.parseInt(rangeValue.substring(1));
                if (value >= 1) {
                    this.rangeValue = rangeValue;
                    startOfMonth = value;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public boolean isAll() {
        return TextUtils.equals(rangeValue, VALUE_ALL);
    }

    public boolean isQuarter() {
        return TextUtils.equals(rangeValue, VALUE_Quarter);
    }

    public boolean isYear() {
        return TextUtils.equals(rangeValue, VALUE_YEAR);
    }

    public boolean isNormalMonth() {
        return TextUtils.isEmpty(rangeValue);
    }

    /**
     * Checks only the prefix, not the number, so a value such as "m0" set through the constructor
     * counts as custom until setRangeValue rewrites it.
     */
    public boolean isCustomMonth() {
        return !TextUtils.isEmpty(rangeValue) && rangeValue.startsWith(VALUE_CUSTOM_MONTH_PREFIX);
    }

    /**
     * Parses rangeValue on first use through setRangeValue, which can also rewrite an invalid
     * value to null; returns 1 for every non-custom range.
     */
    public int getStartOfMonth() {
        if (startOfMonth == null) {
            setRangeValue(rangeValue);
        }
        return startOfMonth;
    }

    @Override
    public String toString() {
        return "BookConfig{" +
                "rangeValue='" + rangeValue + "}";
    }
}

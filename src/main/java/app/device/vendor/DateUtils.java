/*
 * Formats and parses dates with SimpleDateFormat and computes day and month bounds with Calendar,
 * all in the device's default time zone. A new formatter is made on every call because
 * SimpleDateFormat keeps state and cannot be shared between threads. Most public methods are
 * aliases for a few cores: format, parseDate, parseCalendar, getDayStartMillis, getDayEndMillis,
 * getMonthMaxDay and relativeDay.
 */
package app.device.vendor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day/month bounds in the device's time zone. Times are milliseconds unless a
 * name says seconds.
 */
public class DateUtils {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";
    /**
     * Tried in this order. Longer patterns come first because parse stops once its pattern is
     * matched and ignores what follows, so with "yyyy-MM-dd" first a text with a time would lose
     * that time.
     */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMdd"};

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return format(millis, PATTERN_DATE);
    }

    public static String formatDate(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis());
    }

    public static String formatCalendar(Calendar calendar) {
        return format(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String e(long millis) {
        return formatDate(millis);
    }

    public static String long2DateString(long millis) {
        return formatDate(millis);
    }

    public static String formatMillis(long millis) {
        return formatDate(millis);
    }

    public static String formatDateValue(long millis) {
        // Gives month and day only, "MM-dd", not a full date.
        return formatMonthDay(millis);
    }

    public static String formatDateTime(long millis) {
        return format(millis, PATTERN_DATE_TIME);
    }

    public static String formatDateTime(Calendar calendar) {
        return formatDateTime(calendar.getTimeInMillis());
    }

    public static String timeStamp2Time(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis) {
        return format(millis, "HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatHourMinute(long millis) {
        return formatTime(millis);
    }

    public static String formatMonthDay(long millis) {
        return format(millis, "MM-dd");
    }

    public static String formatShortDate(long millis) {
        return format(millis, "MM.dd");
    }

    public static String formatYearMonthDay(Calendar calendar) {
        return formatDate(calendar);
    }

    public static String monthTitle(Calendar calendar) {
        // Calendar.MONTH counts from 0, so adding 1 gives the usual month number from 1 to 12.
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    public static String twoDigits(int value) {
        return FunctionUtils.formatNumber(value);
    }

    public static String formatDateNumber(int value) {
        return twoDigits(value);
    }

    public static String getFormatNumber10(int value) {
        return twoDigits(value);
    }

    public static long nowInSec() {
        // Integer division drops the milliseconds, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    public static long currentTimeInSec() {
        return nowInSec();
    }

    public static long getCurrentTimeInSecond() {
        return nowInSec();
    }

    /**
     * Parses the app's date strings ("yyyy-MM-dd", with or without a time); null when none fits.
     */
    public static Calendar parseDate(String text) {
        // A null text gives null before any pattern is tried.
        if (text == null) {
            return null;
        }
        for (String pattern : PARSE_PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
                // Non-lenient parsing rejects impossible values such as month 13 or day 30 of
                // February instead of rolling them into a later month.
                f.setLenient(false);
                // The text is trimmed before each attempt. A pattern that does not fit throws
                // ParseException, and the next pattern is tried.
                Date date = f.parse(text.trim());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static Calendar parse(String text) {
        return parseDate(text);
    }

    public static Calendar toCalendar(String text) {
        return parseDate(text);
    }

    /**
     * ISO-8601 time as servers send it ("2024-05-01T08:30:00Z", optionally with millis or an
     * offset); null when it cannot be read.
     */
    public static Calendar parseCalendar(String text) {
        if (text == null) {
            return null;
        }
        // XXX accepts "Z" or an offset such as "+08:00". The form without an offset is read in the
        // device zone, and anything else falls back to parseDate.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                // Locale.US keeps parsing independent of the device language.
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return parseDate(text);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Changes the given calendar in place and keeps its date.
     */
    public static void toStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void normalize(Calendar calendar) {
        toStartOfDay(calendar);
    }

    /**
     * Moves the calendar to 00:00:00.000 on the first day of its month.
     */
    public static void toMonthStart(Calendar calendar) {
        // Example: the 17th at 14:20 becomes the 1st of the same month at 00:00:00.000.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        toStartOfDay(calendar);
    }

    public static long getDayStartMillis(long millis) {
        Calendar calendar = calendar(millis);
        toStartOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the day.
     */
    public static long getDayEndMillis(long millis) {
        Calendar calendar = calendar(getDayStartMillis(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Adding one calendar day instead of 24 hours keeps the end correct on 23- or 25-hour
        // days. One millisecond before the next day's start is 23:59:59.999.
        return calendar.getTimeInMillis() - 1;
    }

    public static long startOfDay(long millis) {
        return getDayStartMillis(millis);
    }

    public static long endOfDay(long millis) {
        return getDayEndMillis(millis);
    }

    public static long dayStartMillis(long millis) {
        return getDayStartMillis(millis);
    }

    public static long dayEndMillis(long millis) {
        return getDayEndMillis(millis);
    }

    public static int getMonthMaxDay(long millis) {
        // getActualMaximum uses the given month and year, so February gives 28 or 29.
        return calendar(millis).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthDays(long millis) {
        return getMonthMaxDay(millis);
    }

    public static int daysInMonth(long millis) {
        return getMonthMaxDay(millis);
    }

    public static int getLastDayOfMonth(long millis) {
        return getMonthMaxDay(millis);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        return getDayStartMillis(millis1) == getDayStartMillis(millis2);
    }

    public static boolean isSameMonth(long millis1, long millis2) {
        Calendar c1 = calendar(millis1);
        Calendar c2 = calendar(millis2);
        // The year is compared as well, so the same month in different years does not match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    public static boolean isBetween(long value, long start, long end) {
        // Inclusive at both ends.
        return value >= start && value <= end;
    }

    /**
     * 1 for today, 2 for yesterday, 3 for the day before, 0 for any other day.
     */
    public static int relativeDay(long millis) {
        long today = getDayStartMillis(System.currentTimeMillis());
        Calendar day = calendar(today);
        // Each step moves day back one calendar day and compares it with the start of the target's
        // day. Example: a time at 22:00 yesterday matches on the second step and gives 2.
        for (int flag = 1; flag <= 3; flag++) {
            if (getDayStartMillis(millis) == day.getTimeInMillis()) {
                return flag;
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return 0;
    }

    public static int getDayFlag(long millis) {
        return relativeDay(millis);
    }

    public static int getRecentDayType(long millis) {
        return relativeDay(millis);
    }
}

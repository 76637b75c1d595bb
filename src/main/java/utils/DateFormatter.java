/*
 * Plain concatenation with no padding or range check, so month 3 prints as 3, not 03, and any int
 * is printed as given.
 */
package utils;

/**
 * Year and month titles of the asset trend.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Month is 1-12: 2024 and 3 give "2024年3月".
     */
    public static String formatYearMonth(int year, int month) {
        return year + "年" + month + "月";
    }

    public static String formatYear(int year) {
        return year + "年";
    }
}

/*
 * Stand-in for the calendar view com.haibin:calendarview:3.7.1 (served by no registry).
 * One day of the calendar (month 1 to 12) with the marks the app puts on it: a scheme text, its
 * colour and scheme items carrying the app's own data. Its string form yyyyMMdd is the key of the
 * map given to CalendarView.setSchemeDate.
 */
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Calendar {
    private int year;
    private int month;
    private int day;
    private String scheme;
    private int schemeColor;
    private String lunar;
    private final List<Scheme> schemes = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public void addScheme(Scheme item) {
        schemes.add(item);
    }

    /** The colour a mark on this day is drawn in: its own, else its first item's, else the fallback. */
    int markColor(int fallback) {
        if (schemeColor != 0) {
            return schemeColor;
        }
        return schemes.isEmpty() || schemes.get(0).schemeColor == 0 ? fallback : schemes.get(0).schemeColor;
    }

    @Override
    public String toString() {
        return key(year, month, day);
    }

    static String key(int year, int month, int day) {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }

    /** A mark on a day: a colour, a text and any object of the app's. */
    public static final class Scheme {
        private int schemeColor;
        private String scheme;
        private Object obj;

        public Scheme() {
        }

        public Scheme(int schemeColor, String scheme) {
            this.schemeColor = schemeColor;
            this.scheme = scheme;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }
}

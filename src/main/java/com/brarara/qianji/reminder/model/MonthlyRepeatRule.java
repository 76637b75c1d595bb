/*
 * Monthly reminder rule tied to a day of the month. The builder sets that day plus hour and minute
 * in the current month. getDTSTART returns the next start once the stored one has passed, using
 * the end-of-month rule in its loop. getRRULE emits BYMONTHDAY=-1 when the start falls on the
 * month's last day. Both rely on getLastDayOfMonth, and unlike the daily rule getDTSTART leaves
 * startTime unchanged.
 */
package com.brarara.qianji.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class MonthlyRepeatRule extends RepeatRule {

    public MonthlyRepeatRule(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MonthlyRepeatRule> CREATOR = new Parcelable.Creator<MonthlyRepeatRule>() {
        @Override
        public MonthlyRepeatRule createFromParcel(Parcel in) {
            return new MonthlyRepeatRule(in);
        }

        @Override
        public MonthlyRepeatRule[] newArray(int size) {
            return new MonthlyRepeatRule[size];
        }
    };

    public MonthlyRepeatRule() {
    }

    private int getLastDayOfMonth(long stamp) {
        // 获取这一天所在的月份的最后一天号数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stamp);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes the day field without moving the month, so stepping back from day 1 wraps
        // to the month's last day: from 1 February 2024 it lands on 29.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int monthLastDay = calendar.get(Calendar.DAY_OF_MONTH);
        return monthLastDay;
    }

    @Override
    public long getDTSTART() {
        // 获取一天中的时分秒
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.SECOND, 0);
        long curTimestamp = System.currentTimeMillis();
        if (curTimestamp > startTime) {
            // A start on the month's last day moves to the last day of the next month. Any other
            // day moves to the next month that has that day, so January 30 becomes March 30.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // For 30 April, getLastDayOfMonth gives 30, so lastDay is true and the result is 31
            // May.
            boolean lastDay = day >= getLastDayOfMonth(startTime);
            // Parking on day 1 first keeps add(MONTH) from clamping the day; 31 January plus one
            // month would otherwise become 29 February.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            do {
                calendar.add(Calendar.MONTH, 1);
            } while (!lastDay && day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, lastDay ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : day);
        }

        return calendar.getTimeInMillis();
    }

    @Override
    public String getRRULE() {
        // 获取这一天所在的月份号数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        // 获取这一天所在的月份的最后一天号数
        int monthLastDay = getLastDayOfMonth(startTime);
        // A start on 31 March gives 31 >= 31, so the rule repeats on every month's last day rather
        // than only in months that have a 31st.
        if (monthDay >= monthLastDay) {
            // 如果monthDay等于月份的最后一天号数，则每月最后一天提醒
            return "FREQ=MONTHLY;BYMONTHDAY=-1";
        }
        return "FREQ=MONTHLY;";
    }

    @Override
    public int getType() {
        return MONTHLY;
    }

    public static class MonthlyRepeatRuleBuilder {
        private int dateOfMonth;
        private int hour;
        private int minute;

        public MonthlyRepeatRuleBuilder dateOfMonth(int dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
            return this;
        }

        public MonthlyRepeatRuleBuilder hour(int hour) {
            this.hour = hour;
            return this;
        }

        public MonthlyRepeatRuleBuilder minute(int minute) {
            this.minute = minute;
            return this;
        }

        public MonthlyRepeatRule build() {
            MonthlyRepeatRule rule = new MonthlyRepeatRule();

            Calendar calendar = Calendar.getInstance();
            // Lenient Calendar carries an oversized day into the next month, so 31 set in a 30-day
            // month gives the 1st of the following month; seconds and milliseconds stay as they
            // are now.
            calendar.set(Calendar.DATE, dateOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            rule.setStartTime(calendar.getTimeInMillis());

            return rule;
        }
    }
}

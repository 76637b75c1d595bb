/*
 * Daily reminder rule. The builder puts a chosen hour and minute on today's date as the start
 * time. getDTSTART pushes that start one day ahead once it has passed and saves the moved value
 * back into startTime. getRRULE returns a plain daily RFC 5545 recurrence.
 */
package com.brarara.qianji.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.vendor.DateUtils;
import app.log.Logger;

import java.util.Calendar;

public class DailyRepeatRule extends RepeatRule {

    public DailyRepeatRule() {
    }

    public DailyRepeatRule(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DailyRepeatRule> CREATOR = new Parcelable.Creator<DailyRepeatRule>() {
        @Override
        public DailyRepeatRule createFromParcel(Parcel in) {
            return new DailyRepeatRule(in);
        }

        @Override
        public DailyRepeatRule[] newArray(int size) {
            return new DailyRepeatRule[size];
        }
    };

    @Override
    public long getDTSTART() {
        // 获取一天中的时分秒
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Only seconds are zeroed; milliseconds keep whatever startTime carried.
        calendar.set(Calendar.SECOND, 0);
        long curTimestamp = System.currentTimeMillis();
        // The test uses the unmodified startTime, and the step below is one day, so 08:00
        // yesterday becomes 08:00 today.
        if (curTimestamp > startTime) {
            if (Logger.isDebug()) {
                Logger.d(TAG, "已经过了今日时间 " + DateUtils.timeStamp2Time(startTime) + "  " + DateUtils.timeStamp2Time(System.currentTimeMillis()));
            }
            // Lenient Calendar carries day overflow into the next year, so the day after day 365
            // of a common year becomes day 1 of the following one.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            // Writing back changes the rule itself, so later calls compare against the advanced
            // time.
            startTime = calendar.getTimeInMillis();
            if (Logger.isDebug()) {
                Logger.d(TAG, "已经过了今日时间 " + DateUtils.timeStamp2Time(startTime));
            }
        }

        return calendar.getTimeInMillis();
    }

    @Override
    public String getRRULE() {
        return "FREQ=DAILY;";
    }

    @Override
    public int getType() {
        return RepeatRule.DAILY;
    }

    public static class DailyRepeatRuleBuilder {
        private int hour;
        private int minute;

        public DailyRepeatRuleBuilder minute(int minute) {
            this.minute = minute;
            return this;
        }

        public DailyRepeatRuleBuilder hour(int hour) {
            this.hour = hour;
            return this;
        }

        public DailyRepeatRule build() {
            DailyRepeatRule rule = new DailyRepeatRule();

            Calendar calendar = Calendar.getInstance();
            // Date, seconds and milliseconds come from now and only hour and minute are replaced,
            // so an hour already gone today yields a past start that getDTSTART later advances.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            rule.setStartTime(calendar.getTimeInMillis());

            return rule;
        }
    }
}

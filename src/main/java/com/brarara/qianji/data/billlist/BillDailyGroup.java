/*
 * Group header for one calendar day. The title is MM.dd followed by a relative-day word, or by the
 * weekday name when no word applies.
 */
package com.brarara.qianji.data.billlist;

import app.device.vendor.DateUtils;
import com.brarara.qianji.app.theme.AppConfig;

import java.util.Calendar;

public class BillDailyGroup extends BaseBillGroup {
    public BillDailyGroup(long startTime) {
        super(startTime);
    }

    @Override
    protected String buildTitle() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfDayInSec * 1000);

        StringBuilder date = new StringBuilder();
        date.append(DateUtils.twoDigits(cal.get(Calendar.MONTH) + 1));
        date.append(".");
        date.append(DateUtils.twoDigits(cal.get(Calendar.DAY_OF_MONTH)));
        String day = null;
        //相对日期
        switch (DateUtils.relativeDay(startOfDayInSec * 1000)) {
            case 1:
                day = " 今天";
                break;
            case 2:
                day = " 昨天";
                break;
            case 3:
                day = " 前天";
                break;
        }
        if (day == null) {
            // Calendar.DAY_OF_WEEK is 1 for Sunday, so index 0 of the weekday array is Sunday.
            int dayOfWeekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
            date.append(" ");
            day = AppConfig.getWeekdays()[dayOfWeekIndex];
        }
        return date.append(day).toString();
    }
}

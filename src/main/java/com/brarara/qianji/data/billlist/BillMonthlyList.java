/*
 * Groups bills by calendar year and month in the default time zone. Each group's start time is its
 * first bill's timestamp, not the first day of the month.
 */
package com.brarara.qianji.data.billlist;

import java.util.Calendar;

public class BillMonthlyList extends BaseBillRangeList<BillMonthlyGroup> {

    @Override
    protected BillMonthlyGroup buildNewGroup(long startTime) {
        return new BillMonthlyGroup(startTime);
    }

    @Override
    protected boolean isSameGroup(long day1, long day2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(day1 * 1000L);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(day2 * 1000L);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }
}

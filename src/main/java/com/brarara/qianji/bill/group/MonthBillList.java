/*
 * Groups bills by calendar year and month in the default time zone; each header is a MonthGroup
 * titled by BillGroup.buildTitle from the first bill's time.
 */
package com.brarara.qianji.bill.group;

import java.util.Calendar;

/**
 * 按自然月分组的账单列表。
 */
public class MonthBillList extends GroupedBillList<MonthGroup> {

    public MonthBillList(long accountId) {
        super(accountId);
    }

    @Override
    protected boolean isSameGroup(long last, long time) {
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(last * 1000L);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);

        // The year is compared too, so the same month in different years starts separate groups.
        return lastCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && lastCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    @Override
    protected MonthGroup buildNewGroup(long startOfDay) {
        return new MonthGroup(startOfDay);
    }

}

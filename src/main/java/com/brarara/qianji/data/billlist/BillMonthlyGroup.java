/*
 * Header for one calendar month, titled from its start time with DateUtils.monthTitle followed by
 * 月.
 */
package com.brarara.qianji.data.billlist;

import app.device.vendor.DateUtils;

import java.util.Calendar;

public class BillMonthlyGroup extends BaseBillGroup {
    public BillMonthlyGroup(long startTime) {
        super(startTime);
    }

    @Override
    protected String buildTitle() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfDayInSec * 1000L);
        return DateUtils.monthTitle(cal) + " 月";
    }
}

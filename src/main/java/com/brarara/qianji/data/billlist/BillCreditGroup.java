/*
 * Group header for one credit-card statement period, from startOfDayInSec to endOfDayInSec. The
 * title shows both ends of the period and the total text shows only spending.
 */
package com.brarara.qianji.data.billlist;

import app.ui.dialog.ViewAnimUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BillCreditGroup extends BaseBillGroup {
    private long endOfDayInSec;

    public BillCreditGroup(long startOfDayInSec, long endOfDayInSec) {
        super(startOfDayInSec);

        this.endOfDayInSec = endOfDayInSec;
    }

    /**
     * Each end is formatted as MM/dd when it falls in the current year. Otherwise the year number
     * and a dot are appended, followed by the date in a pattern that also includes the year.
     */
    @Override
    protected String buildTitle() {
        StringBuilder builder = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(startOfDayInSec * 1000L);
        SimpleDateFormat sdf;
        if (cal.get(Calendar.YEAR) != currentYear) {
            builder.append(cal.get(Calendar.YEAR));
            builder.append(".");
            sdf = new SimpleDateFormat("yyyy/MM/dd");
        } else {
            sdf = new SimpleDateFormat("MM/dd");
        }
        builder.append(sdf.format(startOfDayInSec * 1000L));
        builder.append(" - ");

        cal.setTimeInMillis(endOfDayInSec * 1000L);
        if (cal.get(Calendar.YEAR) != currentYear) {
            builder.append(cal.get(Calendar.YEAR));
            builder.append(".");
            sdf = new SimpleDateFormat("yyyy/MM/dd");
        } else {
            sdf = new SimpleDateFormat("MM/dd");
        }
        builder.append(sdf.format(endOfDayInSec * 1000L));


        return builder.toString();
    }

    /**
     * A separate cache from the base class's private one; reset() below clears both.
     */
    private String totalStr;

    @Override
    public String getTotalStr() {
        if (totalStr == null) {
            // Income is never shown here, and the text is empty when spend is zero.
            totalStr = totalSpend > 0 ? "支：" + ViewAnimUtils.getMoneyStr(totalSpend) : "";
        }
        return totalStr;
    }

    @Override
    public void reset() {
        super.reset();
        totalStr = null;
    }
}

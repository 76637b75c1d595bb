/*
 * One calendar day of bills keyed by its start in epoch seconds; BillList sets its spend and
 * income totals, and the title is built from the date on first request.
 */
package com.brarara.qianji.data.model;

import android.text.TextUtils;

import com.brarara.qianji.app.theme.AppConfig;
import app.device.vendor.DateUtils;

import java.util.Calendar;

public class BillDay implements UnProguard {

    private String title;
    private float totalSpend;
    private float totalIncome;

    public long startOfDay;

    public BillDay(long startOfDay) {
        this.startOfDay = startOfDay;
    }

    public boolean contains(Bill bill) {
        // Half-open 86400-second window: a bill at startOfDay counts, one at startOfDay + 86400
        // does not.
        return bill != null && bill.timeInSec >= startOfDay && bill.timeInSec < startOfDay + 86400L;
    }

    public String getTitle() {
        // Computed once and then cached in title.
        if (TextUtils.isEmpty(title)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startOfDay * 1000);

            StringBuilder builder = new StringBuilder();
            builder.append(DateUtils.getFormatNumber10(calendar.get(Calendar.MONTH) + 1)).append(".").append(DateUtils.getFormatNumber10(calendar.get(Calendar.DAY_OF_MONTH)));
            // Flags 1 to 3 append the labels for today, yesterday and the day before; any other
            // flag appends the weekday name.
            switch (DateUtils.getDayFlag(startOfDay * 1000L)) {
                case 1:
                    builder.append("  今天");
                    break;
                case 2:
                    builder.append("  昨天");
                    break;
                case 3:
                    builder.append("  前天");
                    break;
                default:
                    // DAY_OF_WEEK is 1 for Sunday through 7, so a Monday gives index 1 into the
                    // weekday array.
                    int weekDayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    builder.append("  ").append(AppConfig.getWeekdays()[weekDayIndex]);
                    break;
            }

            title = builder.toString();
        }
        return title;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public float getTotalSpend() {
        return totalSpend;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setTotalSpend(float totalSpend) {
        this.totalSpend = totalSpend;
    }

}

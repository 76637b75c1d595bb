/*
 * Titles a one-day group as month.day, optionally led by the year, followed by a recent-day word
 * or the weekday name.
 */
package com.brarara.qianji.bill.group;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.AppConfig;

import java.util.Calendar;

/**
 * 日级分组。
 *
 * 将账单按照天划分。
 */
public class DayBillGroup extends BillGroup {

    /** The title starts with the year (DailyBillList.setShowFullDate). */
    boolean showYear;

    public DayBillGroup(long startOfDay) {
        super(startOfDay);
    }

    /**
     * 标题为“月.日”，并附加“今天/昨天/前天”或周几。
     */
    @Override
    protected String buildTitle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay * 1000L);

        StringBuilder stringBuilder = new StringBuilder();
        // Set by DailyBillList from setShowFullDate when the group is built.
        if (showYear) {
            stringBuilder.append(calendar.get(Calendar.YEAR)).append(".");
        }
        //月.日
        stringBuilder.append(DateUtils.formatDateNumber(calendar.get(Calendar.MONTH) + 1)).append(".").append(DateUtils.formatDateNumber(calendar.get(Calendar.DAY_OF_MONTH)));

        // Values 1, 2 and 3 pick the common_today, common_yestoday and common_before_yestoday
        // strings; any other value falls through to the weekday.
        int day = DateUtils.getRecentDayType(startOfDay * 1000L);
        switch (day) {
            case 1:
                stringBuilder.append(" ").append(FunctionUtils.getString(R.string.common_today));
                break;
            case 2:
                stringBuilder.append(" ").append(FunctionUtils.getString(R.string.common_yestoday));
                break;
            case 3:
                stringBuilder.append(" ").append(FunctionUtils.getString(R.string.common_before_yestoday));
                break;
            default:
                //周几
                int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                stringBuilder.append(" ").append(AppConfig.getWeekdays()[w]);
                break;
        }

        return stringBuilder.toString();
    }

}

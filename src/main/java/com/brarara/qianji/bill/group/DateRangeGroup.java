/*
 * A group spanning a start and an end time in seconds, used by CycleBillList, whose header shows
 * the date range and only the spend total. The range text, the title and the total string are all
 * cached until reset clears them.
 */
package com.brarara.qianji.bill.group;

import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期范围分组。
 *
 * 该类用于按周期（起始日到结束日）分组账单，
 * 给出开始/结束日期并自动生成描述标题和汇总金额。
 */
public class DateRangeGroup extends BillGroup {

    /** 分组结束的秒级时间戳。 */
    private long endTime;
    /** 缓存后的描述标题。 */
    private String descTitle;

    public DateRangeGroup(long startOfDay, long endOfDay) {
        super(startOfDay);
        this.endTime = endOfDay;
    }

    /**
     * 返回此分组的描述标题，格式为“开始日期 - 结束日期”。
     *
     * 日期在今年则只显示“MM/dd”，否则显示完整的“yyyy/MM/dd”。
     */
    public String getDescTitle() {
        // Each end is formatted on its own: an end in the current year shows MM/dd and any other
        // shows yyyy/MM/dd, so a range starting last year and ending this year reads yyyy/MM/dd -
        // MM/dd.
        if (TextUtils.isEmpty(descTitle) == false) {
            return descTitle;
        }
        StringBuilder builder = new StringBuilder();

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(startOfDay * 1000L);
        if (calendar.get(Calendar.YEAR) != nowYear) {
            builder.append(new SimpleDateFormat("yyyy/MM/dd").format(startOfDay * 1000L));
        } else {
            builder.append(new SimpleDateFormat("MM/dd").format(startOfDay * 1000L));
        }

        builder.append(" - ");

        calendar.setTimeInMillis(endTime * 1000L);
        if (calendar.get(Calendar.YEAR) != nowYear) {
            builder.append(new SimpleDateFormat("yyyy/MM/dd").format(endTime * 1000L));
        } else {
            builder.append(new SimpleDateFormat("MM/dd").format(endTime * 1000L));
        }

        descTitle = builder.toString();
        return descTitle;
    }

    /**
     * 只有支出金额大于 0 时才返回非空字符串。
     */
    @Override
    public String getTotalStr() {
        if (totalStr == null) {
            // Unlike the base class, income and transfer fees are left out; a group with no spend
            // gets an empty string.
            if (totalSpend > 0) {
                totalStr = FunctionUtils.getString(R.string.common_spend) + ViewAnimUtils.getMoneyStr(totalSpend);
            } else {
                totalStr = "";
            }
        }
        return totalStr;
    }

    /** 修改其中一个账单导致字符串内容变化时请调用 */
    @Override
    public void reset() {
        super.reset();

        // The base reset keeps the title, so it is cleared here as well.
        title = null;
        descTitle = null;
    }
}

package com.brarara.qianji.bill.group;

import java.util.Calendar;

/**
 * 周期账单列表。
 *
 * 此类会根据每月的账期日来计算每个分组的起止日期，从而决定账单属于哪个周期。
 */
public class CycleBillList extends GroupedBillList<DateRangeGroup> {

    /** 每月的账期日。 */
    private final int cycleDay;
    /** 账期日当天是否计入本期。 */
    private boolean stateInCount;

    public CycleBillList(long accountId, int cycleDay, boolean cycleDayEnabled) {
        super(accountId);
        this.cycleDay = cycleDay;
        this.stateInCount = cycleDayEnabled;
    }

    /** 是否为固定周期（即账期日为每月 1 日）。 */
    private boolean isFixedCycle() {
        return cycleDay == 1;
    }

    /**
     * Two bills share a cycle when their cycle month indexes match. A negative last is the start
     * sentinel and always opens a new group.
     */
    @Override
    protected boolean isSameGroup(long last, long time) {
        if (last < 0) {
            return false;
        }
        return monthIndex(time, cycleDay) == monthIndex(last, cycleDay);
    }

    /**
     * 设置账期日当天是否计入本期。
     */
    public void setStateInCount(boolean stateInCount) {
        this.stateInCount = stateInCount;
    }

    @Override
    protected DateRangeGroup buildNewGroup(long timeInSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000L);

        int dayOfEndMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The cycle day is clamped to the month length. For example, cycleDay 31 ends on the 28th
        // or 29th in February.
        int dayOfEnd = cycleDay > dayOfEndMax ? dayOfEndMax : cycleDay;
        // When stateInCount is true, the period ends on the cycle day. Otherwise it ends the day
        // before the cycle day.
        if (stateInCount) {
            if (calendar.get(Calendar.DAY_OF_MONTH) > dayOfEnd) {
                // Calendar is lenient, so month 12 rolls into January of the next year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfEnd);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, dayOfEnd);
            }
        } else {
            if (calendar.get(Calendar.DAY_OF_MONTH) >= dayOfEnd) {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                // With cycleDay 1, this sets day 0, which Calendar turns into the last day of the
                // month before.
                calendar.set(Calendar.DAY_OF_MONTH, dayOfEnd - 1);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, dayOfEnd - 1);
            }
        }
        long endDayInSec = calendar.getTimeInMillis() / 1000L;

        long startDayInSec;

        // A fixed cycle that does not count the cycle day starts on the 1st of the month in which
        // the period ends.
        if (isFixedCycle() && !stateInCount) {
            calendar.set(Calendar.DAY_OF_MONTH, cycleDay);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // The day is set to 1 before moving back a month. This keeps a day like the 31st from
            // spilling into the following month.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);

            int dayOfStartMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int dayOfStart = cycleDay > dayOfStartMax ? dayOfStartMax : cycleDay;

            calendar.set(Calendar.DAY_OF_MONTH, dayOfStart);
            if (stateInCount) {
                // When stateInCount is true, the cycle day closes the previous period, so this
                // period starts the day after.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            }

        }
        startDayInSec = calendar.getTimeInMillis() / 1000L;
        return new DateRangeGroup(startDayInSec, endDayInSec);
    }

    /**
     * 计算给定时间所在的“月份索引”。结果包含年份（年 * 12 + 月），用于 isSameGroup 比较。
     * <p/>
     * 注意：因为月份是从 0 开始算的，1 月是 0，2 月是 1
     *
     * @param timeInSec 秒级时间戳
     * @param day       账期日
     * @return          月份索引（年 * 12 + 月）
     */
    private int monthIndex(long timeInSec, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000L);
        int month = calendar.get(Calendar.MONTH);
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // For example, with cycleDay 10 and stateInCount false, March 10 through April 9 all map
        // to index 3.
        day = day > dayMax ? dayMax : day;

        if (stateInCount) {
            if (dayNow > day) {
                ++month;
            }
        } else {
            if (dayNow >= day) {
                ++month;
            }
        }


        // December past its cycle day becomes January of the next year. Indexes carry the year, so
        // bills exactly a year apart do not compare as equal.
        return calendar.get(Calendar.YEAR) * 12 + month;
    }

}

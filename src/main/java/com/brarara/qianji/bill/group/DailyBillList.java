/*
 * Groups bills by calendar day in the default time zone and, while rebuild walks the bills, adds
 * up how much spending falls on the current day. Day headers carry the year when setShowFullDate
 * was turned on before the rebuild that creates them.
 */
package com.brarara.qianji.bill.group;

import com.brarara.qianji.data.model.Bill;

import java.util.Calendar;

/**
 * 按天分组的账单列表。
 *
 * <p>按年月日来判断是否同一天。
 * 同时它在基类的统计基础上，额外统计“今日消费”。</p>
 *
 */
public class DailyBillList extends GroupedBillList<DayBillGroup> {

    /** 今天的支出合计。 */
    private double todaySpend;

    /** Day titles with the year, for a list that spans more than one month. */
    private boolean showFullDate;

    public DailyBillList(long accountId) {
        super(accountId);
    }

    @Override
    protected void clearTotals() {
        // super clears the shared totals; todaySpend must be zeroed too because rebuild calls this
        // before every pass.
        super.clearTotals();
        todaySpend = 0;
    }

    @Override
    protected boolean isSameGroup(long last, long time) {
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(last * 1000L);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);

        return lastCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && lastCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && lastCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected DayBillGroup buildNewGroup(long startOfDay) {
        DayBillGroup group = new DayBillGroup(startOfDay);
        // The flag is copied when the group is created, so a later setShowFullDate change shows
        // only after the next rebuild.
        group.showYear = showFullDate;
        return group;
    }

    /**
     * 每处理一条账单时，如果发现是支出并且发生在今天，则累加到 {@link #todaySpend}。
     *
     * @param bill 刚处理的账单
     */
    @Override
    protected void onBillProcessed(Bill bill) {
        super.onBillProcessed(bill);

        // Runs after the bill's totals are added; only isAllSpend bills dated on the current day
        // count.
        if (bill.isAllSpend() && isToday(bill.timeInSec)) {
            todaySpend += bill.getMoney();
        }
    }

    /**
     * @return 当日的支出总额，如果没有消费则返回 0。
     */
    public double getTodaySpend() {
        return todaySpend;
    }

    /**
     * 判断给定时间是否属于“今天”。
     *
     * 该方法用年/月/日进行比较，时区默认为系统时区。
     */
    private boolean isToday(long time) {
        // Reuses the year, month and day comparison against the current time.
        return isSameGroup(time, Calendar.getInstance().getTimeInMillis() / 1000L);
    }

    /**
     * 强制清除缓存的金额字符串。
     */
    public void resetBillMoneyStr() {
        if (items.isEmpty()) {
            return;
        }
        synchronized (items) {
            for (BillItem<DayBillGroup> item : items) {
                item.reset();
            }
        }
    }

    public void setShowFullDate(boolean showFullDate) {
        this.showFullDate = showFullDate;
    }
}

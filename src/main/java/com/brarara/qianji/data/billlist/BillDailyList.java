/*
 * Groups bills by local calendar day and, while __setup scans them, sums today's spending.
 * resetValues clears that sum at the start of each rebuild, so it always matches the current
 * bills.
 */
package com.brarara.qianji.data.billlist;

import com.brarara.qianji.data.model.Bill;

import java.util.Calendar;

public class BillDailyList extends BaseBillRangeList<BillDailyGroup> {

    private float todaySpend;

    /**
     * Today is taken from the clock at each call and compared by year, month and day.
     */
    private boolean isToday(long time){
        long today = Calendar.getInstance().getTimeInMillis()/1000;
        return isSameGroup(time, today);
    }

    @Override
    protected BillDailyGroup buildNewGroup(long startTime) {
        return new BillDailyGroup(startTime);
    }

    @Override
    protected boolean isSameGroup(long day1, long day2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(day1 * 1000);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(day2 * 1000);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void resetValues() {
        super.resetValues();
        todaySpend = 0;
    }

    @Override
    protected void onFilterBill(Bill bill) {
        super.onFilterBill(bill);
        // Only bills marked as spend count; reimbursements and transfers are left out here.
        if(bill.isSpend() && isToday(bill.timeInSec)){
            todaySpend+=bill.getMoney();
        }
    }

    public float getTodaySpend() {
        return todaySpend;
    }

    /**
     * Clears the cached money text in every bill and group so that it is rebuilt on the next read.
     */
    public void resetBillMoneyStr() {
        if (items.isEmpty()) {
            return;
        }
        synchronized (items) {
            for (BillItemWrapper item : items) {
                item.reset();
            }
        }
    }

}

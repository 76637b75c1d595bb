/*
 * Groups bills into credit-card statement periods that close on day statedate of each month, so a
 * bill after that day belongs to the next period. Reimbursements always count as spending here.
 * Transfers count as spending only when they leave the account assetId.
 */
package com.brarara.qianji.data.billlist;

import com.brarara.qianji.data.model.Bill;

import java.util.Calendar;

public class BillCreditList extends BaseBillRangeList<BillCreditGroup> {

    private int statedate = -1;
    private long assetId;

    /**
     * 获得开始记账月份
     *
     * @param time 秒数
     */
    private int getStartCreditMonth(long time, int statedate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        int month = calendar.get(Calendar.MONTH);
        if (calendar.get(Calendar.DAY_OF_MONTH) <= statedate) {
            //落到上一个月的记账
            month--;
        }
        return month;
    }

    public BillCreditList(int statedate, long assetId) {
        super();
        this.statedate = statedate;
        this.assetId = assetId;
    }

    @Override
    protected BillCreditGroup buildNewGroup(long startOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startOfDay * 1000L);
        if (cal.get(Calendar.DAY_OF_MONTH) > statedate) {
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
        }
        cal.set(Calendar.DAY_OF_MONTH, statedate);
        long end = cal.getTimeInMillis() / 1000L;
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        cal.set(Calendar.DAY_OF_MONTH, statedate + 1);
        long start = cal.getTimeInMillis() / 1000L;
        return new BillCreditGroup(start, end);
    }

    @Override
    protected boolean isSameGroup(long day1, long day2) {
        // -1 is the marker __setup passes for the first bill, so the first bill always opens a
        // group.
        if (day1 < 0) {
            return false;
        }
        int start1 = getStartCreditMonth(day1, statedate);
        int start2 = getStartCreditMonth(day2, statedate);
        return start1 == start2;
    }

    @Override
    protected boolean countBaoxiaoToSpend() {
        return true;
    }

    @Override
    protected boolean countTransferToSpend(Bill bill) {
        return bill.isTransfer() && bill.getFromid() == assetId;
    }

    @Override
    protected void resetValues() {
        super.resetValues();
    }

}

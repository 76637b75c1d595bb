/*
 * Uses account -1 and answers true for every pair of times, even the first bill's -1, so rebuild
 * opens no header, items hold only bills, and transfers add only their fees.
 */
package com.brarara.qianji.bill.group;

/**
 * 债务记录列表，所有账单都属于同一分组。
 */
public final class DebtBillList extends GroupedBillList<DebtGroup> {

    public DebtBillList() {
        super(-1L);
    }

    @Override
    protected boolean isSameGroup(long last, long time) {
        return true;
    }

    @Override
    protected DebtGroup buildNewGroup(long startOfDay) {
        return new DebtGroup(startOfDay);
    }

}

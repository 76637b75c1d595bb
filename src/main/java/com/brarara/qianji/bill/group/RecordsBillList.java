/*
 * Uses account -1 and answers true for every pair of times, even the first bill's -1, so rebuild
 * opens no header and items hold only bills.
 */
package com.brarara.qianji.bill.group;

/**
 * 记录列表：
 *
 * 所有账单都属于同一分组，无需按时间划分。
 */
public final class RecordsBillList extends GroupedBillList<RecordsGroup> {
    /** 此列表不关心具体账户。 */
    public RecordsBillList() {
        super(-1L);
    }

    /** 始终只有一个分组。 */
    @Override
    protected boolean isSameGroup(long last, long time) {
        return true;
    }

    @Override
    protected RecordsGroup buildNewGroup(long startOfDay) {
        return new RecordsGroup(startOfDay);
    }

}

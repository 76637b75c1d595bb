package com.brarara.qianji.bill.group;

/**
 * 月份分组。
 *
 * <p>类似 {@link DayBillGroup} 但以整月为单位，组内账单全部位于同一年月内。</p>
 */
public class MonthGroup extends BillGroup {

    /**
     * Package-private, so only lists in this package create month groups.
     */
    MonthGroup(long startOfDay) {
        super(startOfDay);
    }

}

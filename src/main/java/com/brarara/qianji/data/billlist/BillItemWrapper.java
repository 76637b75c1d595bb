/*
 * One entry of a range list's items, holding either a group header or a bill, set by the chosen
 * constructor. reset() clears the cached display text of whichever is held.
 */
package com.brarara.qianji.data.billlist;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.UnProguard;

public class BillItemWrapper<T extends BaseBillGroup> implements UnProguard {

    public T group;
    public Bill bill;

    public BillItemWrapper(T group) {
        this.group = group;
    }

    public BillItemWrapper(Bill bill) {
        this.bill = bill;
    }

    public boolean isBill() {
        return bill != null;
    }

    public boolean isGroup() {
        return group != null;
    }

    public void reset() {
        if (bill != null) {
            bill.resetMoneyStr();
        }
        if (group != null) {
            group.reset();
        }
    }
}

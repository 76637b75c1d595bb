/*
 * Declares the operations a holder of bills offers: change, add or remove one bill, replace the
 * whole list, or append more.
 */
package com.brarara.qianji.bill.group;

import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface BillStore {

    int change(Bill book);

    int add(Bill book);

    int remove(Bill book);

    void setBillList(List<Bill> billList);

    void append(List<Bill> billList);

}

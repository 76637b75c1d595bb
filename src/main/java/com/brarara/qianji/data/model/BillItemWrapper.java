/*
 * One row of the bill list, either a bill or a day header; each constructor sets exactly one of
 * the two fields.
 */
package com.brarara.qianji.data.model;

public class BillItemWrapper implements UnProguard {

    public Bill bill;
    public BillDay day;

    public BillItemWrapper(Bill item) {
        this.bill = item;
        this.day = null;
    }

    public BillItemWrapper(BillDay day) {
        this.day = day;
        this.bill = null;
    }

    public boolean isBill() {
        return bill != null;
    }

    public boolean isDay() {
        return day != null;
    }
}

/*
 * Keeps raw bills plus a flat row list for display, in which each day's bills follow a BillDay
 * header. Every mutator edits billlist and then calls __setup, which sorts, rebuilds the rows,
 * fills per-day totals and recomputes total spend, total income and today's spend. Returned
 * positions and getItem indexes count rows, headers included.
 */
package com.brarara.qianji.data.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillList implements UnProguard {

    private List<Bill> billlist = new ArrayList<>();
    private List<BillItemWrapper> items = new ArrayList<>();
    private float totalSpend;
    private float totalIncome;
    private float todaySpend;

    private boolean isToday(long timeInSec) {
        return isSameDay(timeInSec, Calendar.getInstance().getTimeInMillis() / 1000);
    }

    /**
     * Compares local calendar year, month and day, so instants minutes apart across midnight are
     * different days.
     */
    private boolean isSameDay(long time1_SECOND, long time2_SECOND) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1_SECOND * 1000L);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2_SECOND * 1000L);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    private int countOfBills() {
        return billlist.size();
    }

    /**
     * Returns the row of changeBill matched by bill id, or -1. Example: bills A and B on one day
     * and C on the next give rows [day, A, B, day, C]; A and B get groupPos 0, C gets 3, and
     * changeBill B yields 2.
     */
    private int __setup(@Nullable Bill changeBill) {
        int pos = -1;

        if (countOfBills() == 0) {
            totalSpend = 0f;
            totalIncome = 0f;
            todaySpend = 0f;
            items.clear();
            return pos;
        }

        synchronized (this.billlist) {
            float totalIncome = 0f;
            float totalSpend = 0f;
            float todaySpend = 0f;
            // Grouping below compares each bill only with the previous one, so a day gets a single
            // header only when the sort places its bills together.
            Collections.sort(this.billlist);
            this.items.clear();
            int dayPos = -1;
            int index = -1;

            float todaySpendInDay = 0f, todayIncomeInDay = 0f;
            BillDay dayItem = null;
            // The -1 sentinel makes the first bill normally open a header.
            long prevTimeInSecond = -1L;
            for (Bill bill : this.billlist) {
                if (bill == null) {
                    continue;
                }

                boolean sameday = isSameDay(prevTimeInSecond, bill.timeInSec);
                if (!sameday) {
                    //bill的日期不是用于创建DayItem的date，就单独创建DayItem
                    if (dayItem != null) {
                        // A new day closes the previous header, so its running totals are stored
                        // before being reset.
                        dayItem.setTotalSpend(todaySpendInDay);
                        dayItem.setTotalIncome(todayIncomeInDay);
                    }

                    todaySpendInDay = 0f;
                    todayIncomeInDay = 0f;
                    dayItem = new BillDay(bill.timeInSec);
                    this.items.add(new BillItemWrapper(dayItem));//添加日期item
                    // index is the row position in items; dayPos keeps the header row that the
                    // following bills point back to via groupPos.
                    index++;
                    dayPos = index;
                }

                index++;
                bill.groupPos = dayPos;
                this.items.add(new BillItemWrapper(bill));//添加bill
                prevTimeInSecond = bill.timeInSec;

                if (bill.isIncome()) {
                    totalIncome += bill.getMoney();
                    todayIncomeInDay += bill.getMoney();
                } else if (bill.isSpend()) {
                    totalSpend += bill.getMoney();
                    todaySpendInDay += bill.getMoney();
                }
                // Matched by id, so the argument receives the row and groupPos of its stored
                // counterpart.
                if (changeBill != null) {
                    if (changeBill.getBillid() == bill.getBillid()) {
                        pos = index;
                        changeBill.groupPos = bill.groupPos;
                    }
                }

                if (bill.isSpend() && isToday(bill.timeInSec)) {
                    todaySpend += bill.getMoney();
                }
            }

            //将最后一个的总和算出来
            if (dayItem != null) {
                // The last day has no following header, so it is closed here.
                dayItem.setTotalSpend(todaySpendInDay);
                dayItem.setTotalIncome(todayIncomeInDay);
            }

            this.totalIncome = totalIncome;
            this.totalSpend = totalSpend;
            this.todaySpend = todaySpend;
        }

        return pos;
    }

    public void resetBillMoneyStr() {
        if (this.billlist.isEmpty()) {
            return;
        }

        synchronized (this.billlist) {
            for (Bill bill : this.billlist) {
                bill.resetMoneyStr();
            }
        }
    }

    /**
     * Replaces the bills with those of list, or with none when list is null.
     */
    public void setBillList(List<Bill> list) {
        if (!this.billlist.isEmpty()) {
            this.billlist.clear();
        }
        if (list != null) {
            this.billlist.addAll(list);
        }

        __setup(null);
    }

    /**
     * 如果列表中存在 则为change操作
     */
    public int change(Bill bill) {
        // A null bill or an empty list returns -1. The stored bill with the same id is updated via
        // clone and the rows are rebuilt, so the result is its possibly new row; with no id match
        // it is -1.
        if (countOfBills() == 0 || bill == null) {
            return -1;
        }

        for (Bill model : this.billlist) {
            if (model == null) {
                continue;
            } else if (model.getBillid() == bill.getBillid()) {
                model.clone(bill);
                break;
            }
        }

        return __setup(bill);
    }

    /**
     * 添加
     */
    public int add(Bill bill) {
        if (bill == null) {
            return -1;
        }
        // Membership uses Bill's equals; a bill already present is not added again and returns -1.
        if (!this.billlist.contains(bill)) {
            this.billlist.add(bill);
            return __setup(bill);
        }

        return -1;
    }

    /**
     * 是否删除
     */
    public int remove(Bill bill) {
        // bill must be non-null here, since its id is read below.
        if (countOfBills() == 0) {
            return -1;
        }

        int index = -1, pos = -1;
        boolean needRemove = false;
        // Finds the row by id; the returned position is where the bill sat before removal, and the
        // rebuild below drops the header of a day left empty.
        for (BillItemWrapper item : this.items) {
            index++;
            if (item.isBill() && item.bill.getBillid() == bill.getBillid()) {
                bill.groupPos = item.bill.groupPos;
                pos = index;
                needRemove = true;
                break;
            }
        }

        if (needRemove) {
            this.billlist.remove(bill);
            this.items.remove(pos);
            __setup(null);
            return pos;
        }
        return -1;
    }

    public float getTotalSpend() {
        return totalSpend;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public float getTodaySpend() {
        return todaySpend;
    }

    public int count() {
        return this.items.size();
    }

    /**
     * 获取列表项内容
     */
    public BillItemWrapper getItem(int position) {
        return this.items.get(position);
    }


}

/*
 * Keeps bills sorted in billlist and derives a flat items list in which each group header comes
 * right before its bills, as a grouped view needs. Every change goes through __setup, which
 * re-sorts and rebuilds the items, the list-wide totals in the fields and each group's totals from
 * scratch. Subclasses choose the grouping through isSameGroup and buildNewGroup, and whether
 * reimbursements or outgoing transfers count as spending. They can also keep extra tallies through
 * onFilterBill and resetValues.
 */
package com.brarara.qianji.data.billlist;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.UnProguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseBillRangeList<T extends BaseBillGroup> implements UnProguard {

    /**
     * billlist is the source of truth; items is only ever rebuilt from it in __setup.
     */
    protected final List<Bill> billlist = new ArrayList<>();
    protected final List<BillItemWrapper<T>> items = new ArrayList<>();

    protected float totalIncome;
    protected float totalSpend;
    protected float totalBaoxiao;//报销总额
    protected float totalHasBaoXiao;//已报销金额

    /**
     * Called once for each non-null bill at the end of its step in __setup, after the totals
     * include that bill.
     */
    protected void onFilterBill(Bill bill) {

    }

    protected abstract T buildNewGroup(long startOfDay);

    /**
     * day1 is -1 for the first bill of a rebuild; a false result there is what opens the first
     * group.
     */
    protected abstract boolean isSameGroup(long day1, long day2);

    /**
     * 在同一组里，是否要计算报销的金额也算在支出里
     */
    protected boolean countBaoxiaoToSpend() {
        return false;
    }

    /**
     * Consulted only for bills that are transfers.
     */
    protected boolean countTransferToSpend(Bill bill) {
        return false;
    }

    /**
     * Runs at the start of every __setup; overrides must also clear any tallies they add in
     * onFilterBill.
     */
    protected void resetValues() {
        totalIncome = 0;
        totalSpend = 0;
        totalBaoxiao = 0;
        totalHasBaoXiao = 0;
    }

    /**
     * Returns the bill's index in items after the rebuild. Returns -1 for null, or for a bill the
     * list already contains by equals, and then leaves the list unchanged.
     */
    public int add(Bill bill) {
        if (bill == null) {
            return -1;
        }
        //已经添加过了
        if (billlist.contains(bill)) {
            return -1;
        }
        billlist.add(bill);
        return __setup(bill);
    }

    /**
     * Copies newbill into the stored bill with the same id. If no id matches, the list still
     * rebuilds and the result is -1 unless newbill is found in billlist.
     */
    public int change(Bill newbill) {
        int cnt = countOfBills();
        if (cnt == 0 || newbill == null) {
            return -1;
        }
        for (Bill bill : billlist) {
            if (bill != null && bill.getBillid() == newbill.getBillid()) {
                bill.clone(newbill);
                break;
            }
        }
        return __setup(newbill);
    }

    /**
     * A null list just empties this one before the rebuild.
     */
    public final void setBillList(List<Bill> billlist) {
        if (!this.billlist.isEmpty()) {
            this.billlist.clear();
        }
        if (billlist != null) {
            this.billlist.addAll(billlist);
        }
        __setup(null);
    }

    public final void append(List<Bill> billlist) {
        if (billlist == null || billlist.isEmpty()) {
            return;
        }
        this.billlist.addAll(billlist);
        __setup(null);
    }

    /**
     * Returns the items index of the bill whose id matches groupBill and copies that bill's
     * groupPos into groupBill. It returns -1 when groupBill is null or absent, or the list is
     * empty. For example, bills A and B on day 1 and C on day 2 give items [G1, A, B, G2, C], with
     * A and B at groupPos 0, C at groupPos 3, and __setup(C) returns 4.
     */
    protected final int __setup(Bill groupBill) {
        resetValues();
        int cnt = countOfBills();
        if (cnt == 0) {
            items.clear();
            return -1;
        }
        int billGroupPosWhenSort = -1;
        synchronized (billlist) {
            // Grouping depends on this sort: isSameGroup only compares neighbours, so bills of one
            // group must be adjacent.
            Collections.sort(billlist);
            items.clear();
            Bill bill;
            long curGroupDay = -1;
            T prevGroup = null;
            int groupHeaderPos = -1;
            int billRealPos = -1;

            // These locals shadow the fields and hold the sums of the current group only; the
            // fields hold the sums of the whole list.
            float totalIncome = 0;
            float totalSpend = 0;
            float totalBaoxiao = 0;

            Iterator<Bill> iterator = billlist.iterator();
            while (iterator.hasNext()) {
                bill = iterator.next();
                if (bill == null) {
                    continue;
                }
                //第一个或者不在同一组，则加组元素
                if (!isSameGroup(curGroupDay, bill.timeInSec)) {
                    //如果上一个 group不为空，则表示已经处理完它下面的项目了，设置这个项目的统计数据
                    if (prevGroup != null) {
                        prevGroup.setTotalSpend(totalSpend);
                        prevGroup.setTotalIncome(totalIncome);
                        prevGroup.setTotalBaoxiao(totalBaoxiao);
                    }

                    // The group gets the time of its first bill in sorted order, and subclasses
                    // derive the group's range from that.
                    prevGroup = buildNewGroup(bill.timeInSec);
                    items.add(new BillItemWrapper<>(prevGroup));//添加一个分组标识

                    //分组标识在items中的下标
                    billRealPos++;
                    // billRealPos counts both headers and bills, so it always equals the index of
                    // the last item added.
                    groupHeaderPos = billRealPos;

                    totalSpend = 0;
                    totalIncome = 0;
                    totalBaoxiao = 0;
                }

                //当前账单在items中的绝对下标位置
                billRealPos++;

                //账单所属分组标识在items中的下标
                bill.groupPos = groupHeaderPos;
                items.add(new BillItemWrapper<>(bill));

                // The next bill is compared with the previous bill's time, not with the group's
                // start.
                curGroupDay = bill.timeInSec;


                double money = bill.getMoney();
                // A bill counts in the first branch that matches, so it is added to at most one of
                // income, spend or reimbursement.
                if (bill.isIncome()) {
                    this.totalIncome += money;
                    totalIncome += money;
                } else if (bill.isSpend()) {
                    this.totalSpend += money;
                    totalSpend += money;
                } else if (bill.isBaoXiao()) {
                    // A reimbursement always adds to the reimbursement total. It also adds to
                    // spend at both list and group level when countBaoxiaoToSpend is true.
                    this.totalBaoxiao += money;
                    if (bill.hasBaoXiaoed()) {
                        this.totalHasBaoXiao += money;
                    }

                    totalBaoxiao += money;
                    if (countBaoxiaoToSpend()) {
                        this.totalSpend += money;
                        totalSpend += money;
                    }
                } else if (bill.isTransfer() && countTransferToSpend(bill)) {
                    this.totalSpend += money;
                    totalSpend += money;
                }

                // Bills are matched by id, so groupBill may be a different object from the stored
                // bill.
                if (groupBill != null && groupBill.getBillid() == bill.getBillid()) {
                    groupBill.groupPos = bill.groupPos;
                    billGroupPosWhenSort = billRealPos;
                }

                //交给子类做额外统计
                onFilterBill(bill);
            }

            // The last group has no later header to close it, so its totals are set here.
            if (prevGroup != null) {
                prevGroup.setTotalSpend(totalSpend);
                prevGroup.setTotalIncome(totalIncome);
                prevGroup.setTotalBaoxiao(totalBaoxiao);
            }
            return billGroupPosWhenSort;
        }

    }


    /**
     * Searches items for a bill with the same id and copies that entry's groupPos into the
     * argument. The return value is the item's index before the rebuild, and -1 when no bill
     * matches.
     */
    public int remove(Bill bill) {
        int cnt = countOfBills();
        if (cnt == 0) {
            return -1;
        }
        int index = -1;
        boolean find = false;
        for (BillItemWrapper<T> wrapper : items) {
            index++;
            if (wrapper.isBill()) {
                if (wrapper.bill.getBillid() == bill.getBillid()) {
                    bill.groupPos = wrapper.bill.groupPos;
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            return -1;
        }
        //更新list
        billlist.remove(bill);
        //更新item
        items.remove(index);
        //更新group额
        __setup(null);
        return index;
    }

    public List<Bill> getBillList() {
        return billlist;
    }

    public int count() {
        return items.size();
    }

    public BillItemWrapper<T> getItem(int pos) {
        return items.get(pos);
    }

    public int countOfBills() {
        return billlist.size();
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public float getTotalSpend() {
        return totalSpend;
    }

    public float getTotalBaoxiao() {
        return totalBaoxiao;
    }

    public boolean hasBaoXiao() {
        return totalBaoxiao > 0;
    }

    /**
     * Reimbursement still outstanding; for example, 100 to reimburse with 30 already reimbursed
     * gives 70.
     */
    public float getNotBaoxiao() {
        return totalBaoxiao - totalHasBaoXiao;
    }
}

package com.brarara.qianji.bill.mainlist;

import com.brarara.qianji.bill.BillPresenterContract;

/**
 * Loads the data for the main bill list: one month's bills, the whole-month budget and the daily
 * stat over a given number of recent days.
 */
interface MainBillPresenter extends BillPresenterContract<MainBillView> {
    void loadBillList(boolean cacheOnly, boolean justMonth, int weekDays);
    void loadFullBudget();
    void loadWeeklyStat(int count);
}

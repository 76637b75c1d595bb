/*
 * Receives what the presenter loads for the main bill list and supplies the displayed month.
 */
package com.brarara.qianji.bill.mainlist;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.statistics.bill.bean.DailyStatList;

import java.util.Calendar;
import java.util.List;

public interface MainBillView extends XView {
    /**
     * bills may be null after a failed sync.
     */
    void onGetList(List<Bill> bills, boolean justCache, DailyStatList stat, Budget fullBudget);

    void onLoadWeeklyStatFinished(DailyStatList stat);

    void onLoadFullBudget(Budget fullBudget);

    /**
     * Called from background threads.
     */
    Calendar getCurrentCalendar();
}

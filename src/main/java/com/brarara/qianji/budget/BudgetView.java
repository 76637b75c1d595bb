/*
 * Callbacks through which the budget screen receives BudgetListData, for a loaded list or for
 * refreshed statistics.
 */
package com.brarara.qianji.budget;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.budget.api.BudgetListData;

public interface BudgetView extends XView {
    void onGetList(BudgetListData data, boolean refresh);

    void onRefreshStat(BudgetListData data);
}

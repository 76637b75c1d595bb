/*
 * Declares the budget presenter contract: loading the budget list for a date filter with a refresh
 * flag, and recomputing statistics for given budgets.
 */
package com.brarara.qianji.budget;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.List;

public interface BudgetPresenter extends XPresenter<BudgetView> {
    void loadList(DateFilter dateFilter, boolean refresh);

    void refreshBudgetStat(List<? extends Budget> budgets, DateFilter dateFilter);
}

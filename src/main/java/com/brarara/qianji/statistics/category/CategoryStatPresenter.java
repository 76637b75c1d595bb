/*
 * Presenter contract paired with CategoryStatView: refresh takes a category, a date filter and a
 * spend-or-income flag.
 */
package com.brarara.qianji.statistics.category;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.filter.filters.DateFilter;

public interface CategoryStatPresenter extends XPresenter<CategoryStatView> {

  void refresh(Category category, DateFilter dateFilter, boolean isSpend);

}

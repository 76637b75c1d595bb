/*
 * View contract through which the presenter hands over bill lists together with the
 * spend-or-income flag.
 */
package com.brarara.qianji.statistics.category;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface CategoryStatView extends XView {

  /**
   * update data
   */
  void onGetData(List<? extends Bill> lists, boolean isSpend);

}

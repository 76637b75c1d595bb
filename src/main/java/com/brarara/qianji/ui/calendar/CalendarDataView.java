/*
 * View callbacks a presenter fills with loaded calendar data: a month result with markers, asset
 * accounts and bills, a day's bills, or an error.
 */
package com.brarara.qianji.ui.calendar;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.util.HashMap;
import java.util.List;

public interface CalendarDataView extends XView {

  void onGetData(int year, int month, HashMap<String, com.haibin.calendarview.Calendar> schemes, List<? extends AssetAccount> assetList, List<? extends Bill> data,
      boolean append);

  void onGetDailyData(List<? extends Bill> data, boolean append);

  void onGetDataError();
}

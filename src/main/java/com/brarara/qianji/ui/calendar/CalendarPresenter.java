/*
 * Presenter contract for a CalendarDataView, taking month and date switches as Calendar values.
 */
package com.brarara.qianji.ui.calendar;

import com.brarara.arc.mvp.base.XPresenter;

import java.util.Calendar;

public interface CalendarPresenter extends XPresenter<CalendarDataView> {

  void switchMonth(Calendar date);

  void switchDate(Calendar date);
}

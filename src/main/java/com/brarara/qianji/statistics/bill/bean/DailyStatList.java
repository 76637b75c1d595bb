/*
 * Holds a day-stat list together with its type and a flag for whether it was first loaded from
 * local data. Both the constructor and replace() turn a null list into an empty ArrayList, so
 * values set through them never leave dayStatList null.
 */
package com.brarara.qianji.statistics.bill.bean;

import java.util.ArrayList;
import java.util.List;

public class DailyStatList {
  public int dailyStatType;
  public List<DayStat> dayStatList;
  public boolean isFirstLoadFromLocal;

  public DailyStatList (List<DayStat> list, int type,  boolean isFirstLoadLocal) {
    if (list == null) {
      list = new ArrayList<>();
    }
    this.dailyStatType = type;
    this.dayStatList = list;
    this.isFirstLoadFromLocal = isFirstLoadLocal;
  }

  public void replace(List<DayStat> list, int type, boolean isFirstLoadLocal) {
    if (list == null) {
      list = new ArrayList<>();
    }
    this.dailyStatType = type;
    this.dayStatList = list;
    this.isFirstLoadFromLocal = isFirstLoadLocal;
  }
}

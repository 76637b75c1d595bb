/*
 * Bill summary for one member, identified by a display name.
 */
package com.brarara.qianji.statistics.bill.bean;

import com.google.gson.annotations.SerializedName;

public class MemberStat extends BillSummary {

  @SerializedName("name")
  private String name;

  public String getName() {
    return this.name;
  }

  /**
   * Index 0 gives spend, 1 gives income, and any other index gives 0.
   */
  public double getValue(int tabIndex) {
    if (tabIndex == 0) {
      return spend;
    } else if (tabIndex == 1) {
      return income;
    } else {
      return 0;
    }
  }

  public void setMemeber(String id, String title) {
    this.name = title;
  }
}

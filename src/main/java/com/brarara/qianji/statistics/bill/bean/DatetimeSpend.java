/*
 * Spend for one time point, with the time kept in seconds. addSpend accumulates amounts into
 * spend. totalSpend is a separate figure that only setTotalSpend writes.
 */
package com.brarara.qianji.statistics.bill.bean;

import app.device.vendor.DateUtils;
import app.ui.dialog.ArithUtils;

import com.google.gson.annotations.SerializedName;

public class DatetimeSpend {

  @SerializedName("datetime")
  private long datetime;
  @SerializedName("spend")
  private double spend;

  @SerializedName("totalspend")
  private double totalSpend;

  public DatetimeSpend(long datetimeInSec) {
    this.datetime = datetimeInSec;
  }

  public void addSpend(double spend) {
    // The running amount starts at 0, so the first call simply stores the amount passed in.
    this.spend = ArithUtils.plus(spend, this.spend);
  }

  public long getDatetimeInSec() {
    return this.datetime;
  }

  public double getSpend() {
    return this.spend;
  }

  public double getTotalSpend() {
    return this.totalSpend;
  }

  public void setTotalSpend(double totalSpend) {
    this.totalSpend = totalSpend;
  }

  @Override
  public String toString() {
    // Seconds are multiplied by 1000 in long arithmetic before being passed to DateUtils.e.
    // Example: 1,000 becomes 1,000,000.
    return DateUtils.e(this.datetime * 1000) + " spend=" + this.spend + " totalSpend=" + this.totalSpend;
  }
}

/*
 * Bill summary for one day, keyed by datetime in seconds. The date string is built lazily from
 * datetime and cached in the date field. compareTo orders from newest to oldest.
 */
package com.brarara.qianji.statistics.bill.bean;

import android.text.TextUtils;

import app.device.vendor.DateUtils;

import com.google.gson.annotations.SerializedName;

public class DayStat extends BillSummary implements Comparable<DayStat> {
  @SerializedName("date")
  private String date;
  @SerializedName("datetime")
  private long datetime;

  public String getDate() {
    // A non-empty date, whether from JSON or setDate, is returned as is. Otherwise it is computed
    // once and stored, so a later setDatetime does not refresh an already cached date.
    if (!TextUtils.isEmpty(this.date)) {
      return this.date;
    }
    this.date = DateUtils.e(this.datetime * 1000);
    return this.date;
  }

  public long getDateTime() {
    return this.datetime;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDatetime(long datetime) {
    this.datetime = datetime;
  }

  @Override
  public String toString() {
    return DateUtils.e(this.datetime * 1000) + " spend=" + this.spend + " income=" + this.income;
  }

  @Override
  public int compareTo(DayStat obj) {
    // The arguments are reversed so a larger datetime sorts first.
    return Long.compare(obj.datetime, this.datetime);
  }
}

/*
 * Records an asset account's value at a point in time, stored in seconds, with a data id built
 * from the account id and the date. Static factories build snapshots from a live AssetAccount,
 * either for the current moment or for a given time and value. The constructors reset every
 * transient field to its neutral default. Only id, owner, asset id, time and value are persisted;
 * diff, the base-currency value, the temp values, the flags and the linked account are in-memory
 * state read by shouldSave, getFinalValue and needConvertCurrency.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.Calendar;

import app.device.vendor.DateUtils;

public class AssetSnapshot {
  @SerializedName("assetid")
  protected Long assetId;
  @SerializedName("dataid")
  private String dataId;
  public transient double diff;
  public transient boolean isAutoValue;
  public transient boolean isRealtimeValue;
  @SerializedName("time")
  protected Long timeInSec;
  public transient Double tempAdjustValue;
  public transient Double tempAutoValue;
  @SerializedName("userid")
  protected String userid;
  @SerializedName("value")
  private double value;
  public transient Double valueInBase;
  public transient AssetAccount asset;

  /**
   * The result is midnight local time on the month's last day, in seconds. Month is
   * 1-based here: February 2024 gives 29 Feb 2024 00:00.
   */
  public static long getDataTimeInSec(DateFilter dateFilter) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, dateFilter.getYear());
    calendar.set(Calendar.MONTH, dateFilter.getMonth() - 1);
    // Setting day 1 first keeps a long current day from spilling into the next month. On the 31st,
    // a February target would otherwise be normalised into March and take March's length.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis() / 1000;
  }

  /**
   * No zero padding is applied: (2024, 3) gives "2024_3".
   */
  public static String monthKey(int year, int month) {
    return year + "_" + month;
  }

  /**
   * Account id followed by the date in yyyyMMdd form, so two snapshots of one account on the same
   * day get the same id. Seconds are multiplied back to milliseconds for formatting.
   */
  public static String newDataId(AssetAccount assetAccount, long timeInSec) {
    return assetAccount.getId() + DateUtils.format(1000 * timeInSec, "yyyyMMdd");
  }

  public static AssetSnapshot newRealtimeSnap(AssetAccount assetAccount) {
    // Despite its name, this variable holds seconds, not milliseconds.
    long currentTimeMillis = System.currentTimeMillis() / 1000;
    AssetSnapshot assetSnapshot = new AssetSnapshot();
    assetSnapshot.setDataId(newDataId(assetAccount, currentTimeMillis));
    assetSnapshot.setTimeInSec(Long.valueOf(currentTimeMillis));
    assetSnapshot.setAssetId(assetAccount.getId());
    assetSnapshot.asset = assetAccount;
    assetSnapshot.setUserid(assetAccount.getUserid());
    // valueInBase is left null, so needConvertCurrency decides whether conversion is still due.
    // Because the snapshot is marked auto, shouldSave stays false unless an adjustment is set.
    assetSnapshot.setValue(assetAccount.getMoneyWithInstalment());
    assetSnapshot.setDiff(0.0d);
    assetSnapshot.isAutoValue = true;
    assetSnapshot.isRealtimeValue = true;
    return assetSnapshot;
  }

  /**
   * Unlike newRealtimeSnap, this takes the value, diff and base value from the caller and never
   * sets isRealtimeValue.
   */
  public static AssetSnapshot newSnap(AssetAccount assetAccount, long timeInSec, double value, double diff,
      Double valueInBase, boolean isAuto) {
    AssetSnapshot assetSnapshot = new AssetSnapshot();
    assetSnapshot.setDataId(newDataId(assetAccount, timeInSec));
    assetSnapshot.setTimeInSec(Long.valueOf(timeInSec));
    assetSnapshot.setAssetId(assetAccount.getId());
    assetSnapshot.asset = assetAccount;
    assetSnapshot.setUserid(assetAccount.getUserid());
    assetSnapshot.setValue(value);
    assetSnapshot.setDiff(diff);
    assetSnapshot.setValueInBase(valueInBase);
    assetSnapshot.isAutoValue = isAuto;
    return assetSnapshot;
  }

  /**
   * Used when rows are read back from the database; asset stays null until a caller assigns it.
   */
  public AssetSnapshot(String dataid, String userid, Long assetId, Long timeInSec, double value) {
    this.diff = 0.0d;
    this.valueInBase = null;
    this.tempAdjustValue = null;
    this.tempAutoValue = null;
    this.isAutoValue = false;
    this.isRealtimeValue = false;
    this.dataId = dataid;
    this.userid = userid;
    this.assetId = assetId;
    this.timeInSec = timeInSec;
    this.value = value;
  }

  public AssetSnapshot() {
    this.diff = 0.0d;
    this.valueInBase = null;
    this.tempAdjustValue = null;
    this.tempAutoValue = null;
    this.isAutoValue = false;
    this.isRealtimeValue = false;
  }

  public String getDataId() {
    return this.dataId;
  }

  public void setDataId(String dataId) {
    this.dataId = dataId;
  }

  public Long getAssetId() {
    return this.assetId;
  }

  public void setAssetId(Long assetId) {
    this.assetId = assetId;
  }

  public Long getTimeInSec() {
    return this.timeInSec;
  }

  public void setTimeInSec(Long timeInSec) {
    this.timeInSec = timeInSec;
  }

  public String getUserid() {
    return this.userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public double getValue() {
    return this.value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public double getDiff() {
    return this.diff;
  }

  public void setDiff(double diff) {
    this.diff = diff;
  }

  /**
   * True for a non-automatic value, or for one with a pending adjustment. A fresh realtime
   * snapshot with no tempAdjustValue returns false.
   */
  public boolean shouldSave() {
    return this.tempAdjustValue != null || !this.isAutoValue;
  }

  /**
   * Requires asset to be set. The sign is forced by account kind: a value of 300 on a debt gives
   * -300, and -300 on a loan gives 300. Other accounts keep the stored sign.
   */
  public double getFinalValue() {
    if (this.asset.isDebt()) {
      return -Math.abs(this.value);
    }
    if (this.asset.isLoan()) {
      return Math.abs(this.value);
    }
    return this.value;
  }

  public Double getValueInBase() {
    return this.valueInBase;
  }

  public void setValueInBase(Double valueInBase) {
    this.valueInBase = valueInBase;
  }

  public boolean needConvertCurrency() {
    // True only when no base value is cached and the account is either unknown or not in the base
    // currency.
    return ((this.asset == null || !this.asset.isSameWithBaseCurrency()) && this.valueInBase == null);
  }

  @Override // java.lang.Object
  public String toString() {
    return "AssetSnapshot{dataId='" + this.dataId + "', userid='" + this.userid + "', assetId=" + this.assetId
        + ", timeInSec=" + this.timeInSec + ", value=" + this.value + ", diff=" + this.diff + ", valueInBase="
        + this.valueInBase + ", asset=" + this.asset + ", tempEditValue=" + this.tempAdjustValue
        + ", tempAutoValue=" + this.tempAutoValue + ", isAutoValue=" + this.isAutoValue + ", isRealtimeValue="
        + this.isRealtimeValue + '}';
  }
}

/*
 * Orders credit asset accounts by how soon their monthly payment falls, relative to the month and
 * day passed in. A pay day earlier than that day, or one that isHasPay reports as paid for that
 * month, is pushed back by 31 so it sorts after the upcoming ones. Pairs with a null account, null
 * credit info or a non-positive pay day compare as equal.
 */
package com.brarara.qianji.ui.calendar;

import com.brarara.qianji.data.model.AssetAccount;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class AssetCreditDateComparator implements Comparator<AssetAccount> {

  private final int dayOfMonth;
  private final int month;

  public AssetCreditDateComparator(int month, int dayOfMonth) {
    this.month = month;
    this.dayOfMonth = dayOfMonth;
  }

  @Override  // java.util.Comparator
  public int compare(AssetAccount assetAccount, AssetAccount assetAccount2) {
    if (assetAccount == null || assetAccount2 == null || assetAccount.getCreditInfo() == null
        || assetAccount2.getCreditInfo() == null) {
      return 0;
    }
    int paydate = assetAccount.getCreditInfo().getPaydate();
    int paydate2 = assetAccount2.getCreditInfo().getPaydate();
    if (paydate <= 0 || paydate2 <= 0) {
      return 0;
    }
    // days already passed or paid sort after the upcoming ones
    if (paydate < this.dayOfMonth || AssetAccount.isHasPay(
        paydate,
        assetAccount.getLastPayTime(),
        this.month
    )) {
      // Example with dayOfMonth 15: a pay date of 10 becomes 41, which sorts after an unpaid pay
      // date of 20.
      paydate += 31;
    }
    if (paydate2 < this.dayOfMonth
        || AssetAccount.isHasPay(
        paydate2,
        assetAccount2.getLastPayTime(),
        this.month
    )) {
      paydate2 += 31;
    }
    return Intrinsics.compare(paydate, paydate2);
  }
}

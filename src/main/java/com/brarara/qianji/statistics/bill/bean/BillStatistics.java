/*
 * Holds one bill-statistics result that Gson deserializes from lowercase keys. It carries totals,
 * counts and averages, plus lists of per-category, per-month, per-day and per-member summaries.
 * Derived getters combine the stored totals: all income is income plus baoxiao income, all spend
 * is spend plus transfer fees, and jieyu is their difference. prepare() sorts the lists in place
 * using each element's compareTo. getTotalItemCount reads the lists to count entries, adding one
 * for each non-empty section and one more overall.
 */
package com.brarara.qianji.statistics.bill.bean;

import app.log.Logger;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.CollectionUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class BillStatistics {

  @SerializedName("totalincome")
  private double totalIncome;
  @SerializedName("totalspend")
  private double totalSpend;
  @SerializedName("totaltransfee")
  private double totalTransfee;
  @SerializedName("totalbaoxiaoincome")
  private double totalBaoxiaoIncome;
  @SerializedName("totalbaoxiao")
  private double totalBaoxiao;

  @SerializedName("totaltransfer")
  private double totalTransfer;

  @SerializedName("totalcredithuankuan")
  private double totalCreditHuanKuan;

  @SerializedName("spendcount")
  private int spendCount;
  @SerializedName("incomecount")
  private int incomeCount;

  @SerializedName("dayaverageincome")
  private double dayAverageIncome;
  @SerializedName("dayaveragespend")
  private double dayAverageSpend;
  @SerializedName("monthaveragespend")
  private double monthAverageSpend;

  /**
   * monthCount and dayCount are public and can be written directly as well as through their
   * setters.
   */
  @SerializedName("monthcount")
  public int monthCount;
  @SerializedName("daycount")
  public int dayCount;

  @SerializedName("catebills")
  public List<CategoryStat> spendCategoryStatistics;

  @SerializedName("incatebills")
  public List<CategoryStat> incomeCategoryStatistics;

  @SerializedName("monthbills")
  public List<MonthStat> monthStatistics;

  @SerializedName("daybills")
  public List<DayStat> dayStatistics;

  @SerializedName("memberdata")
  public List<MemberStat> memberStats;

  /**
   * Example: totalIncome 100 and totalBaoxiaoIncome 20 give 120.
   */
  public double getAllIncome() {
    return ArithUtils.plus(this.totalBaoxiaoIncome, this.totalIncome);
  }

  /**
   * Transfer fees count as outflow alongside spend. totalTransfer and totalBaoxiao are not
   * included here.
   */
  public double getAllSpend() {
    return ArithUtils.plus(this.totalSpend, this.totalTransfee);
  }

  public int getDayCount() {
    return this.dayCount;
  }

  public double getDayaverageincome() {
    return this.dayAverageIncome;
  }

  public double getDayaveragespend() {
    return this.dayAverageSpend;
  }

  public int getIncomecount() {
    return this.incomeCount;
  }

  /**
   * Example: all income 120 against spend 80 plus fee 5 gives 35.
   */
  public double getJieYu() {
    return ArithUtils.subtract(getAllIncome(), getAllSpend());
  }

  public int getMonthCount() {
    return this.monthCount;
  }

  public double getMonthaveragespend() {
    return this.monthAverageSpend;
  }

  public int getSpendcount() {
    return this.spendCount;
  }

  public double getTotalCreditHuanKuan() {
    return this.totalCreditHuanKuan;
  }

  public double getTotalIncome() {
    return this.totalIncome;
  }

  /**
   * A type of 0 or -1 selects the spend categories and any other type selects the income
   * categories. Each non-empty section adds its size plus one. Example: 5 spend categories, 3
   * months and no days give 6 + 4 = 10, then 11 after the final increment.
   */
  public int getTotalItemCount(int type) {
    int count = 0;
    if (type == 0 || type == -1) {
      //支出
      if (this.spendCategoryStatistics != null && !this.spendCategoryStatistics.isEmpty()) {
        count = 0 + this.spendCategoryStatistics.size() + 1;
      }
    } else if (this.incomeCategoryStatistics != null && !this.incomeCategoryStatistics.isEmpty()) {
      count = 0 + this.incomeCategoryStatistics.size() + 1;
    }
    if (this.monthStatistics != null && !this.monthStatistics.isEmpty()) {
      count = count + (this.monthStatistics.size() + 1);
    }
    // showDailyBillList has already checked that dayStatistics is non-null, so size() is safe
    // here.
    if (showDailyBillList()) {
      count = count + (this.dayStatistics.size() + 1);
    }
    // The extra one is added only when at least one section exists, so statistics with nothing in
    // them return 0.
    if (count > 0) {
      count++;
    }
    return count;
  }

  public double getTotalSpend() {
    return this.totalSpend;
  }

  public double getTotalbaoxiao() {
    return this.totalBaoxiao;
  }

  public double getTotalbaoxiaoIncome() {
    return this.totalBaoxiaoIncome;
  }

  public double getTotaltransfee() {
    return this.totalTransfee;
  }

  public double getTotaltransfer() {
    return this.totalTransfer;
  }

  /**
   * hasAllCates, onlyIncomeCates and onlySpendCates cannot be true together. When both category
   * lists are null or empty, none of them is true.
   */
  public boolean hasAllCates() {
    return !isIncomeCategoriesEmpty() && !isSpendCategoriesEmpty();
  }

  public boolean isEmpty() {
    return CollectionUtils.isEmpty(this.spendCategoryStatistics) &&
      CollectionUtils.isEmpty(this.incomeCategoryStatistics);
  }

  public boolean onlyIncomeCates() {
    return isSpendCategoriesEmpty() && !isIncomeCategoriesEmpty();
  }

  public boolean onlySpendCates() {
    return !isSpendCategoriesEmpty() && isIncomeCategoriesEmpty();
  }

  private boolean isIncomeCategoriesEmpty() {
    return this.incomeCategoryStatistics == null || this.incomeCategoryStatistics.isEmpty();
  }

  private boolean isSpendCategoriesEmpty() {
    return this.spendCategoryStatistics == null || this.spendCategoryStatistics.isEmpty();
  }

  /**
   * Sorts everything in place. Categories and their sublists go from largest amount down; months
   * and days go from largest monthInt and datetime down. Null lists are skipped.
   */
  public void prepare() {
    prepareSpendCates();
    prepareIncomeCates();
    if (this.monthStatistics != null) {
      Collections.sort(this.monthStatistics);
    }
    if (this.dayStatistics != null) {
      Collections.sort(this.dayStatistics);
    }
  }

  public void prepareIncomeCates() {
    sortCategories(this.incomeCategoryStatistics);
  }

  public void prepareSpendCates() {
    sortCategories(this.spendCategoryStatistics);
  }

  public void setDayCount(int dayCount) {
    this.dayCount = dayCount;
  }

  public void setDayaverageincome(double dayAverageIncome) {
    this.dayAverageIncome = dayAverageIncome;
  }

  public void setDayaveragespend(double dayAverageSpend) {
    this.dayAverageSpend = dayAverageSpend;
  }

  public void setIncomeCategoryStatistics(List<CategoryStat> incomeCategoryStatistics) {
    this.incomeCategoryStatistics = incomeCategoryStatistics;
  }

  public void setIncomecount(int incomeCount) {
    this.incomeCount = incomeCount;
  }

  public void setMemberStats(List<MemberStat> memberStats) {
    if (Logger.isDebug()) {
      Logger.d("TET", "---------成员统计 " + memberStats.size());
    }
    this.memberStats = memberStats;
  }

  public void setMonthCount(int monthCount) {
    this.monthCount = monthCount;
  }

  public void setMonthaveragespend(double monthAverageSpend) {
    this.monthAverageSpend = monthAverageSpend;
  }

  public void setSpendCategoryStatistics(List<CategoryStat> spendCategoryStatistics) {
    this.spendCategoryStatistics = spendCategoryStatistics;
  }

  public void setSpendcount(int spendCount) {
    this.spendCount = spendCount;
  }

  public void setTotalCreditHuanKuan(double totalCreditHuanKuan) {
    this.totalCreditHuanKuan = totalCreditHuanKuan;
  }

  /**
   * The spend value goes to totalBaoxiao and the income value goes to totalBaoxiaoIncome. Only the
   * second one feeds getAllIncome.
   */
  public void setTotalbaoxiao(double totalBaoxiaoSpend, double totalBaoxiaoRefund,
                              double totalBaoxiaoIncome) {
    this.totalBaoxiao = totalBaoxiaoSpend;
    this.totalBaoxiaoIncome = totalBaoxiaoIncome;
  }

  public void setTotalincome(double totalIncome) {
    this.totalIncome = totalIncome;
  }

  public void setTotalspend(double totalSpend) {
    this.totalSpend = totalSpend;
  }

  public void setTotaltransfee(double totalTransfee) {
    this.totalTransfee = totalTransfee;
  }

  public void setTotaltransfer(double totalTransfer) {
    this.totalTransfer = totalTransfer;
  }

  public boolean showDailyBillList() {
    return this.dayStatistics != null && !this.dayStatistics.isEmpty();
  }

  /**
   * Needs at least two members, so a single member's stats do not count as showable.
   */
  public boolean showMemberStat() {
    return memberStats != null && memberStats.size() > 1;
  }

  /**
   * Sorts the given list and then each element's sublist, one level deep only; grandchildren keep
   * their order. A null list does nothing.
   */
  private void sortCategories(List<CategoryStat> categoriesList) {
    if (categoriesList != null) {
      Collections.sort(categoriesList);
      for (CategoryStat grade : categoriesList) {
        if (grade.hasSubList()) {
          Collections.sort(grade.subList);
        }
      }
    }
  }
}

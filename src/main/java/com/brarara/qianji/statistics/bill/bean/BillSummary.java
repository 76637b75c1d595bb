/*
 * Base amounts shared by every kind of bill group: income, spend, transfer fee, baoxiao income and
 * a bill count. Gson fills these fields, or callers accumulate them with the add methods.
 * Subclasses add the key that identifies the group. The all-income, all-spend and balance values
 * are computed from the four stored amounts on each call.
 */
package com.brarara.qianji.statistics.bill.bean;

import app.ui.dialog.ArithUtils;

import com.google.gson.annotations.SerializedName;

public abstract class BillSummary {

  @SerializedName("income")
  protected double income;
  @SerializedName("spend")
  protected double spend;
  @SerializedName("transfee")
  protected double transFee;
  @SerializedName("baoxiaoincome")
  protected double baoxiaoIncome;
  @SerializedName("count")
  protected int count;

  //补贴收入
  public double getBaoxiaoIncome() {
    return this.baoxiaoIncome;
  }

  /**
   * 账单总数
   */
  public final int getCount() {
    return this.count;
  }

  //净资产流入
  public final double getAllIncome() {
    return this.income + this.baoxiaoIncome;
  }

  /**
   * 净资产流出
   */
  public final double getAllSpend() {
    return this.spend + this.transFee;
  }

  //支出
  public final double getSpend() {
    return this.spend;
  }

  /**
   * 收入
   */
  public final double getIncome() {
    return this.income;
  }

  //手续费
  public double getTransfee() {
    return this.transFee;
  }

  /**
   * 结余
   */
  public final double getYuE() {
    // Example: income 100 plus baoxiao income 0, against spend 30 plus fee 2, gives 68.
    return ArithUtils.subtract(getAllIncome(), getAllSpend());
  }

  public final void setCount(int count) {
    this.count = count;
  }

  public final void setIncome(double income) {
    this.income = income;
  }

  public final void setSpend(double spend) {
    this.spend = spend;
  }

  public void setBaoxiaoIncome(double baoxiaoIncome) {
    this.baoxiaoIncome = baoxiaoIncome;
  }

  public void setTransfee(double transFee) {
    this.transFee = transFee;
  }

  /**
   * The add methods change only their own amount. count changes only through addCount or setCount,
   * so callers must keep the two in step themselves.
   */
  public final void addSpend(double spend) {
    this.spend = this.spend + spend;
  }

  public final void addIncome(double income) {
    this.income = this.income + income;
  }

  public final void addTransFee(double transFee) {
    this.transFee = this.transFee + transFee;
  }

  public final void addBaoxiaoIncome(double income) {
    this.baoxiaoIncome = this.baoxiaoIncome + income;
  }

  public final void addCount() {
    this.count = this.count + 1;
  }
}

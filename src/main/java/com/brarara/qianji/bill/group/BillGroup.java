/*
 * Holds one group's money totals, which GroupedBillList.rebuild writes into the public fields when
 * it closes the group, and turns them into a cached title and a cached total string for display.
 * The title is built lazily on the first getTitle and the total string on the first getTotalStr.
 * reset drops only the total string, so callers that change totals must call it before the next
 * read, and subclasses decide whether to clear the title too.
 */
package com.brarara.qianji.bill.group;

import android.text.TextUtils;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;

import java.util.Calendar;

/**
 * 账单分组基类。
 *
 * <p>该类封装了每个分组内统计的金额字段（收入、支出、转账等），以及标题和总额字符串的生成。
 * 分组的划分由 {@link GroupedBillList} 或其子类处理，调用方需要根据具体规则构造对应的分组实例。</p>
 */
public abstract class BillGroup {

  /** 分组起始时间（秒）。 */
  protected final long startOfDay;
  /** 分组标题（缓存用）。 */
  protected String title;
  /** 这笔小组总计的字符串格式（缓存用）。 */
  protected String totalStr;

  /**
   * rebuild overwrites these and the outgoing fields below on every pass, and always sets both
   * Lixi totals to 0.
   */
  public double totalIn;
  public double totalIncome;
  public double totalTransIn;
  public double totalBaoxiao;
  public double totalBaoxiaoIn;
  public double totalCreditIn;
  public double totalZhaiwuDebt;
  public double totalZhaiwuShouKuan;
  public double totalZhaiwuLixiIncome;

  public double totalOut;
  public double totalSpend;
  public double totalTransFee;
  public double totalTransOut;
  public double totalBaoxiaoOut;
  public double totalCreditOut;
  public double totalZhaiwuLoan;
  public double totalZhaiwuHuanKuan;
  public double totalZhaiwuLixiSpend;

  /**
   * rebuild passes the first bill's timeInSec here, so the value is that bill's time, not
   * necessarily midnight.
   */
  public BillGroup(long startOfDay) {
    this.startOfDay = startOfDay;
  }

  /**
   * 根据 {@link #startOfDay} 构造默认的标题，今年只显示月份，否则显示“年.月份”。
   *
   * 子类可以覆写以提供更复杂的显示逻辑。
   */
  protected String buildTitle() {
    Calendar calendar = Calendar.getInstance();
    int nowYear = calendar.get(Calendar.YEAR);

    // Stored seconds are scaled to milliseconds; the year read above stays the current one.
    calendar.setTimeInMillis(startOfDay * 1000L);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);

    if (year == nowYear) {
      // Calendar.MONTH is zero-based, so March (2) prints as 3.
      title = FunctionUtils.formatNumber(month + 1) + FunctionUtils.getString(R.string.common_month);
    } else {
      title = year + "." + FunctionUtils.formatNumber(month + 1) + FunctionUtils.getString(R.string.common_month);
    }
    return title;
  }

  public long getStartOfDayInSec() {
    return startOfDay;
  }

  public String getTitle() {
    if (TextUtils.isEmpty(title)) {
      title = buildTitle();
    }
    return title;
  }

  /**
   * 构造该分组的总额字符串，包含收入以及支出（含手续费）。
   *
   * 只有当相应的金额大于 0 时才会输出。
   */
  public String getTotalStr() {
    if (totalStr == null) {
      StringBuilder builder = new StringBuilder();
      if (totalIncome > 0) {
        builder.append(FunctionUtils.getString(R.string.common_income)).append(ViewAnimUtils.getMoneyStr(totalIncome)).append(" ");
      }
      // With totalSpend 30 and totalTransFee 2 the spend part shows 32; each part is left out when
      // it is not above 0, so a group with neither gives an empty string.
      double totalSpendWithFee = ArithUtils.plus(totalSpend, totalTransFee);
      if (totalSpendWithFee > 0) {
        builder.append(FunctionUtils.getString(R.string.common_spend)).append(ViewAnimUtils.getMoneyStr(totalSpendWithFee));
      }
      totalStr = builder.toString();
    }
    return totalStr;
  }

  /**
   * 重置该分组内的缓存字符串。
   *
   * 在编辑账单或金额发生变化时调用，以便重新计算 {@link #totalStr}。
   */
  public void reset() {
    totalStr = null;
  }

  /**
   * 设置分组内的账单数量，默认不处理，由子类决定是否需要实现。
   */
  public void setBillCount(int count) {

  }
}

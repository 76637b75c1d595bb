/*
 * Builds the marker text for bill statistics. For DayStat or MonthStat data it writes a title
 * followed by income, reimbursement, spend, fee and balance lines, chosen by the hasSpend and
 * hasIncome flags. Zero amounts are skipped. Any other attached data shows the entry's Y value.
 * Null data, or figures that fail hasAmount, give null, which makes the marker hide its text.
 */
package com.brarara.qianji.chartmarker;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.brarara.qianji.R;
import com.brarara.qianji.statistics.bill.bean.BillSummary;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.statistics.bill.bean.MonthStat;

/**
 * 统计数据气泡.
 */
public class BillStatMarkerContent implements MarkerContentBuilder {

  /**
   * Both flags default to false; buildText then writes only the title.
   */
  private boolean hasSpend  = false;
  private boolean hasIncome = false;

  public BillStatMarkerContent() {
  }

  public BillStatMarkerContent(boolean hasSpend, boolean hasIncome) {
    this.hasSpend = hasSpend;
    this.hasIncome = hasIncome;
  }

  /**
   * 是否需要显示数值.
   *
   * @param spend  支出
   * @param income 收入
   * @return 判断
   */
  private boolean hasAmount(double spend, double income) {
    // With only spend shown, spend must be positive; with only income, income must be positive;
    // with both or neither, either one positive is enough. Example: spend-only with spend 0 and
    // income 50 gives false.
    if (hasSpend && !hasIncome) {
      if (spend <= 0) {
        return false;
      }
    } else if (!hasSpend && hasIncome) {
      if (income <= 0) {
        return false;
      }
    }

    // Negative amounts count as no amount here.
    return spend > 0 || income > 0;
  }

  @Override
  public String buildContent(Entry entry, Highlight highlight) {
    // The object attached to the chart entry decides which text is built.
    Object data = entry.getData();

    if (data == null) {
      return null;
    }

    if (data instanceof DayStat) {
      DayStat dayStat = (DayStat) data;
      if (!hasAmount(dayStat.getAllSpend(), dayStat.getAllIncome())) {
        return null;
      }
      return buildText(dayStat.getDate(), dayStat);
    } else if (data instanceof MonthStat) {
      MonthStat monthStat = (MonthStat) data;
      if (!hasAmount(monthStat.getAllSpend(), monthStat.getAllIncome())) {
        return null;
      }
      return buildText(monthStat.getTitle(), monthStat);
    }
    // Fallback for other data: the Y value with zero decimals and thousands separators.
    return Utils.formatNumber(entry.getY(), 0, true);
  }

  /**
   * 是否有支出和收入.
   */
  public BillStatMarkerContent setHasSpendOrIncome(boolean hasSpend, boolean hasIncome) {
    this.hasSpend = hasSpend;
    this.hasIncome = hasIncome;
    return this;
  }

  /**
   * 构建.
   */
  private String buildText(String title, BillSummary summary) {
    StringBuilder textBuilder = new StringBuilder(title);

    // The income line is labelled total_income when reimbursement income is positive, otherwise
    // card_income; the reimbursement line follows it.
    if (hasIncome) {
      double bxIncome = summary.getBaoxiaoIncome();
      appendLine(textBuilder,
              bxIncome > 0 ? R.string.total_income : R.string.card_income,
              summary.getIncome());
      appendLine(textBuilder, R.string.bx_income, bxIncome);
    }

    if (hasSpend) {
      double feiYong = summary.getTransfee();

      // Same pattern as income: a positive transfer fee switches the spend label to total_spend,
      // and the fee gets its own line.
      appendLine(textBuilder,
              feiYong > 0 ? R.string.total_spend : R.string.card_spend,
              summary.getSpend());

      appendLine(textBuilder, R.string.fee_yong, feiYong);
    }

    // Balance appears only when both sections are shown.
    if (hasIncome && hasSpend) {
      appendLine(textBuilder, R.string.total_banlance, summary.getYuE());
    }

    return textBuilder.toString();
  }

  private void appendLine(StringBuilder contentBuilder, int titleRes, double amount) {
    // Only zero is skipped, so negative amounts still print; each line starts with CRLF after the
    // title.
    if (amount != 0) {
      contentBuilder.append("\r\n").append(FunctionUtils.getString(titleRes)).append(": ").append(
              ViewAnimUtils.formatNumber(amount));
    }
  }

}

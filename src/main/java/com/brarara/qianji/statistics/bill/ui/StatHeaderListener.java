/*
 * Reacts to taps on the summary grid. The income, spend, onJieY and average handlers build
 * multi-line text from BillStatistics and show it in a simple confirm dialog through the
 * fragment's showDialog. The transfer, onCreditHuanKuan and fee handlers open bill sheets for the
 * active date filter. onExpand flips the holder's expanded flag, which takes effect only when the
 * header is bound again.
 */
package com.brarara.qianji.statistics.bill.ui;

import android.app.Dialog;
import android.text.SpannableStringBuilder;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.billlistsheet.FeeBillFragment;
import com.brarara.qianji.bill.billlistsheet.TypedBillFragment;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.ui.summary.SummaryAdapter;

class StatHeaderListener implements SummaryAdapter.OnSummaryActionListener {

    private final StatHeaderHolder holder;

    StatHeaderListener(StatHeaderHolder statHeaderHolder) {
        this.holder = statHeaderHolder;
    }

    /**
     * Every text dialog goes through the fragment, with the app-tips string as its title.
     */
    private void showDialog(CharSequence content) {
        Dialog dialog = DialogHelper.INSTANCE.buildSimpleConfirmDialog(holder.fragment.getContext(), FunctionUtils.getString(R.string.app_tips),
                content, null);
        holder.fragment.showDialog(dialog);
    }

    @Override
    public void onIncome(BillStatistics statistics) {
        // No dialog when getTotalIncome equals getAllIncome; otherwise both totals are listed, and
        // getTotalbaoxiaoIncome is added only when it is positive.
        if (statistics.getTotalIncome() == statistics.getAllIncome()) return;

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(FunctionUtils.getString(R.string.stat_income_bx_desc)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getAllIncome()));

        str.append("\r\n").append(FunctionUtils.getString(R.string.stat_income_real_desc)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getTotalIncome()));
        if (statistics.getTotalbaoxiaoIncome() > 0) {
            str.append("\r\n").append(FunctionUtils.getString(R.string.budget_type_baoxiao)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getTotalbaoxiaoIncome()));
        }
        showDialog(str);
    }

    @Override
    public void onSpend(BillStatistics statistics) {
        // Same pattern for spending: nothing happens when the two totals match, and
        // getTotaltransfee is added only when it is positive.
        if (statistics.getTotalSpend() == statistics.getAllSpend()) return;

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(FunctionUtils.getString(R.string.stat_income_bx_desc)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getAllSpend()));

        str.append("\r\n").append(FunctionUtils.getString(R.string.stat_spend_real_desc)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getTotalSpend()));
        if (statistics.getTotaltransfee() > 0) {
            str.append("\r\n").append(FunctionUtils.getString(R.string.budget_type_trans)).append(": ").append(ViewAnimUtils.getMoneyStr(statistics.getTotaltransfee()));
        }
        showDialog(str);
    }

    @Override
    public void onJieY(BillStatistics statistics) {
        String incomeStr = ViewAnimUtils.getMoneyStr(statistics.getAllIncome());
        String spendStr = ViewAnimUtils.getMoneyStr(statistics.getAllSpend());
        // The difference uses ArithUtils.subtract, and the minus sign is appended explicitly when
        // yu is negative. Example: income 100 and spend 150 give yu = -50, and the line reads
        // incomeStr-spendStr= followed by "-" and getMoneyStr(-50).
        double yu = ArithUtils.subtract(statistics.getAllIncome(), statistics.getAllSpend());

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(FunctionUtils.getString(R.string.stat_summ_accounts)).append(": ").append(incomeStr);
        str.append("\r\n").append(FunctionUtils.getString(R.string.stat_spend)).append(": ").append(spendStr);
        str.append("\r\n").append(FunctionUtils.getString(R.string.stat_diff)).append(": ").append(incomeStr).append("-").append(spendStr).append("=").append(yu < 0 ? "-" : "").append(ViewAnimUtils.getMoneyStr(yu));
        showDialog(str);
    }

    @Override
    public void onAverage(BillStatistics statistics) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        String spendMoney = ViewAnimUtils.getMoneyStr(statistics.getAllSpend());
        // A getMonthaveragespend of zero selects the per-day text with dayCount; otherwise the
        // per-month text uses monthCount. Both averages come from statistics, and the text only
        // shows the division that produced them.
        if (statistics.getMonthaveragespend() == 0) {
            str.append(FunctionUtils.getString(R.string.stat_spend)).append(": ").append(spendMoney);
            str.append("\r\n").append(FunctionUtils.getString(R.string.stat_date_days)).append(": ").append("" + statistics.dayCount);
            str.append("\r\n").append(FunctionUtils.getString(R.string.stat_day_average)).append(": ").append(spendMoney).append("/").append("" + statistics.dayCount).append("=").append("" + ViewAnimUtils.getMoneyStr(statistics.getDayaveragespend()));
        } else {
            str.append(FunctionUtils.getString(R.string.stat_spend)).append(": ").append(spendMoney);
            str.append("\r\n").append(FunctionUtils.getString(R.string.stat_date_months)).append(": ").append("" + statistics.monthCount);
            str.append("\r\n").append(FunctionUtils.getString(R.string.stat_month_average)).append(": ").append(spendMoney).append("/").append("" + statistics.monthCount).append("=").append("" + ViewAnimUtils.getMoneyStr(statistics.getMonthaveragespend()));
        }

        showDialog(str);
    }

    @Override
    public void onTransfer() {
        // The transfer, onCreditHuanKuan and fee sheets all use the active date filter and share
        // one fragment tag.
        TypedBillFragment.Companion.newInstance(2, holder.fragment.getDateFilter()).show(holder.fragment.getFragmentManager(), "bill_list_sheet_transfer");
    }

    @Override
    public void onCreditHuanKuan() {
        TypedBillFragment.Companion.newInstance(3, holder.fragment.getDateFilter()).show(holder.fragment.getFragmentManager(), "bill_list_sheet_transfer");
    }

    @Override
    public void onTransFee() {
        FeeBillFragment.Companion.newInstance(holder.fragment.getDateFilter()).show(holder.fragment.getFragmentManager(), "bill_list_sheet_transfer");
    }

    @Override
    public void onExpand() {
        // Only toggles the flag; the next onBindItemView passes it to the new SummaryAdapter.
        holder.expanded = !holder.expanded;
    }

}

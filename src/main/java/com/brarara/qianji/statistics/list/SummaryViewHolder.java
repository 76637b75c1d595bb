/*
 * Row for a month summary, or for the average row, showing a title, spend, income and balance;
 * average rows are drawn bold. A null month stat leaves the row as it was.
 */
package com.brarara.qianji.statistics.list;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.statistics.bill.bean.MonthStat;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public class SummaryViewHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView spendView;
    private TextView incomeView;
    private TextView balanceView;

    SummaryViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.statistics_month_title);
        incomeView = itemView.findViewById(R.id.statistics_month_income);
        spendView = itemView.findViewById(R.id.statistics_month_spend);
        balanceView = itemView.findViewById(R.id.statistics_month_balance);
    }

    public void bind(final MonthStat monthStat) {
        if (monthStat == null)
            return;

        //是否使用加粗的字体;
        if (monthStat.isAverage()) {
            // The typeface is set in both branches because holders are reused; otherwise bold text
            // from an average row would carry over to normal rows.
            titleView.setTypeface(null, Typeface.BOLD);
            spendView.setTypeface(null, Typeface.BOLD);
            incomeView.setTypeface(null, Typeface.BOLD);
            balanceView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setTypeface(null, Typeface.NORMAL);
            spendView.setTypeface(null, Typeface.NORMAL);
            incomeView.setTypeface(null, Typeface.NORMAL);
            balanceView.setTypeface(null, Typeface.NORMAL);
        }

        titleView.setText(monthStat.getTitle());
        ViewAnimUtils.showMoney(spendView, monthStat.getAllSpend(), "");
        ViewAnimUtils.showMoney(incomeView, monthStat.getAllIncome(), "");

        double yue = monthStat.getYuE();
        ViewAnimUtils.showMoney(balanceView, yue);
        // A positive balance marks the view as selected and uses the income colour. Zero or
        // negative uses the spend colour and clears the selection.
        balanceView.setSelected((yue > 0));
        balanceView.setTextColor(yue > 0 ? ThemeColors.getIncomeColor() : ThemeColors.getSpendColor());

        // Setting a listener makes the row clickable, but the listener itself does nothing.
        itemView.setOnClickListener(v -> {
        });
    }
}

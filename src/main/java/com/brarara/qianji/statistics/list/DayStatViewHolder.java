/*
 * List row for one day's totals: date, spend, income and balance. Tapping it reports the day's
 * date-time and the adapter position to the listener. The four text views are found once in the
 * constructor. bind may run many times as rows are reused, and each call replaces the text, click
 * listener and background.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import kotlin.jvm.internal.Intrinsics;

public final class DayStatViewHolder extends BaseStatViewHolder {
    private TextView dateView;
    private TextView spendView;
    private TextView incomeView;
    private TextView balanceView;

    public DayStatViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        View view = itemView.findViewById(R.id.day_item_date);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.day_item_date)");
        this.dateView = (TextView)view;
        view = itemView.findViewById(R.id.day_item_spend);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.day_item_spend)");
        this.spendView = (TextView)view;
        view = itemView.findViewById(R.id.day_item_income);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.day_item_income)");
        this.incomeView = (TextView)view;
        view = itemView.findViewById(R.id.day_item_jieyu);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.day_item_jieyu)");
        this.balanceView = (TextView)view;
    }

    public final void bind(final DayStat stat, final boolean hightlight, final StatisticsAdapter.OnStatisticsItemListener listener) {
        // A null stat changes nothing, so a reused holder keeps its previous day's content.
        if (stat != null) {
            this.dateView.setText((CharSequence)stat.getDate());
            // Spend and income are shown with no sign prefix, and the balance goes through the
            // two-argument overload.
            ViewAnimUtils.showMoney(this.spendView, stat.getAllSpend(), (String)null);
            ViewAnimUtils.showMoney(this.incomeView, stat.getAllIncome(), (String)null);
            ViewAnimUtils.showMoney(this.balanceView, stat.getYuE());
            // Only a positive balance gets the income colour; zero and negative balances get the
            // spend colour. For example, 0.0 shows in the spend colour.
            this.balanceView.setTextColor(stat.getYuE() > 0.0D ? ThemeColors.getIncomeColor() : ThemeColors.getSpendColor());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        Intrinsics.checkNotNullExpressionValue(view, "view");
                        // The position is read at tap time, so it matches the row's current place
                        // in the adapter.
                        listener.onDayClickListener(view, stat.getDateTime(), getAdapterPosition());
                    }
                }
            });
            // The background is set on every bind, so a highlight does not stick to a reused row.
            this.itemView.setBackgroundResource(hightlight ? R.drawable.bg_list_item_highlight : R.drawable.bg_list_item_normal);
        }
    }

}

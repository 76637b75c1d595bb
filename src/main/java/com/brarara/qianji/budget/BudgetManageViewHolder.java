/*
 * Binds a budget management row: a limit text, a linear bar of the share still left, and a line
 * with the remaining money plus, during the current month, a per-day allowance. bind chooses
 * between the budget's own limit and its category totals, getRemainingDays supplies the day count,
 * and showProgress colours and fills the views. The switch button opens a one-item action sheet
 * whose OptionClickListener hides budgets when that item is picked.
 */
package com.brarara.qianji.budget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.base.view.LinearProgressView;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;

public final class BudgetManageViewHolder extends BaseViewHolder {
    private final TextView leftView;
    private final TextView moneyView;
    private final View switchButton;
    private final LinearProgressView progressView;

    /**
     * calendar is the period being shown; only getRemainingDays reads it.
     */
    public final void bind(Budget budget, Calendar calendar) {
        // A null budget or a limit of 0 or less clears both texts, empties the bar and resets its
        // background, so a recycled row shows nothing stale.
        if (budget != null && !(budget.getMoney() <= 0.0D)) {
            StringBuilder sb = new StringBuilder();
            String limitLabel = FunctionUtils.getString(R.string.budget_limit);
            sb.append(limitLabel).append(ViewAnimUtils.formatNumber(budget.getMoney()));
            String moneyText = sb.toString();
            TextView moneyTextView = this.moneyView;
            Intrinsics.checkExpressionValueIsNotNull(moneyTextView, "moneyView");
            moneyTextView.setText(moneyText);
            int remainingDays = this.getRemainingDays(budget, calendar);
            // With a total limit the bar compares used against money; otherwise it compares summed
            // category usage against summed category limits.
            if(budget.hasSetTotalLimit()) {
                this.showProgress(budget.getUsed(), budget.getMoney(), remainingDays);
            }else{
                this.showProgress(budget.getTotalCateUsed(), budget.getTotalCateLimit(), remainingDays);
            }
        } else {
            TextView textView = this.moneyView;
            Intrinsics.checkExpressionValueIsNotNull(textView, "moneyView");
            textView.setText(null);
            textView = this.leftView;
            Intrinsics.checkExpressionValueIsNotNull(textView, "leftView");
            textView.setText(null);
            this.progressView.setProgress(0.0F);
            LinearProgressView linearView = this.progressView;
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            Context context = itemView.getContext();
            linearView.setBgColor(ThemeColors.getThemeColor(context, R.attr.progressViewUnFinishedColor));
        }

        // The listener is set on every bind and does not depend on the budget.
        this.switchButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BudgetManageViewHolder.this.showOptionSheet();
            }
        }));
    }

    /**
     * Returns -1 unless the budget's type is 1 and calendar falls in the current year and month.
     * Then it counts today plus the days after it: on day 28 of a 30-day month, 30 - 28 + 1 = 3.
     */
    private final int getRemainingDays(Budget budget, Calendar calendar) {
        int result = -1;
        Calendar c = Calendar.getInstance();
        if (budget.getType() == 1 && calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
            Intrinsics.checkExpressionValueIsNotNull(c, "c");
            int lastDay = DateUtils.getLastDayOfMonth(c.getTimeInMillis());
            result = lastDay - c.get(Calendar.DAY_OF_MONTH) + 1;
        }

        return result;
    }

    private final void showOptionSheet() {
        // The single entry is position 0, the one OptionClickListener acts on.
        ArrayList list= new ArrayList();
        list.add(FunctionUtils.getString(R.string.budget_hide_all));
        DialogFragment sheet = new ActionSheet(list, null, null, null, new OptionClickListener(), null, 32, null);
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        // The sheet needs a FragmentActivity's fragment manager; in any other context the click
        // does nothing.
        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            sheet.show(fragmentManager, "list-option-sheet");
        }

    }

    private final void showProgress(double used, double total, int remainingDays) {
        // left is total minus used and turns negative once spending passes the limit; it drives
        // the text, the colours and the bar.
        double left = ArithUtils.subtract(total, used);
        // Over the limit, the text shows the overspend (used minus total) and the bar background
        // takes the spend colour.
        if (left < 0) {
            int spendColor = ThemeColors.getSpendColor();
            this.leftView.setTextColor(spendColor);
            TextView leftTextView = this.leftView;
            Intrinsics.checkExpressionValueIsNotNull(leftTextView, "leftView");
            leftTextView.setText(FunctionUtils.getString(R.string.budget_over_limit) + ":" + ViewAnimUtils.formatNumber(ArithUtils.subtract(used, total)));
            this.progressView.setBgColor(spendColor);
        } else {
            this.leftView.setTextColor(ThemeColors.getDescColor(itemView.getContext()));
            TextView leftTextView;
            // A per-day figure appears only with more than one day left, so -1 from
            // getRemainingDays and the last day both show the remainder alone. Example: 300 left
            // over 3 days gives 100 per day.
            if (remainingDays > 1) {
                double newJour;
                // A remainder of exactly 0 gives 0 per day.
                if (left > 0.0D) {
                    newJour = left / remainingDays;
                } else {
                    newJour = 0.0D;
                }

                String newJourAmount = ViewAnimUtils.formatNumber(newJour, 2, true);
                leftTextView = this.leftView;
                Intrinsics.checkExpressionValueIsNotNull(leftTextView, "leftView");
                StringBuilder sb = new StringBuilder();
                String label = FunctionUtils.getString(R.string.budget_left);
                sb.append(label).append(":").append(ViewAnimUtils.formatNumber(left)).append(" | ");
                label = FunctionUtils.getString(R.string.budget_per_day);
                sb.append(label).append(":").append(newJourAmount);
                leftTextView.setText(sb.toString());
            } else {
                leftTextView = this.leftView;
                Intrinsics.checkExpressionValueIsNotNull(leftTextView, "leftView");
                StringBuilder sb = new StringBuilder();
                String label = FunctionUtils.getString(R.string.budget_left);
                sb.append(label).append(":").append(ViewAnimUtils.formatNumber(left));
                leftTextView.setText(sb.toString());
            }

            LinearProgressView linearView = this.progressView;
            View holderView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(holderView, "itemView");
            Context context = holderView.getContext();
            linearView.setBgColor(ThemeColors.getThemeColor(context, R.attr.progressViewUnFinishedColor));
        }

        this.progressView.setProgressColor(ThemeColors.getIncomeColor());
        // The bar takes a fraction, not a percent: 300 left of 1200 gives 0.25, and an overspend
        // gives a negative value.
        this.progressView.setProgress((float)(left / total));
    }

    public BudgetManageViewHolder(View itemView) {
        super(itemView);
        // Views are found once per holder and reused by every bind.
        this.moneyView = (TextView)this.fview(R.id.budget_manage_money);
        this.leftView = (TextView)this.fview(R.id.budget_category_left_money);
        this.progressView = (LinearProgressView)this.fview(R.id.budget_manage_progress);
        View switchView = this.fview(R.id.budget_manage_btn_switch);
        Intrinsics.checkExpressionValueIsNotNull(switchView, "fview<View>(R.id.budget_manage_btn_switch)");
        this.switchButton = switchView;
    }
}

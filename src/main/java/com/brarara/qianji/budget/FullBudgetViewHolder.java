/*
 * Binds the full-budget card at the top of the budget list: a limit line, a circular ring of the
 * share still left, and a tip shown while no category budget exists. bind picks either the
 * budget's own limit or its category totals and hands them to showLimitStat, which writes the
 * texts, colours and ring. BudgetAdapter attaches clicks through getContentView and
 * getCategoryAddBtn.
 */
package com.brarara.qianji.budget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.ui.base.view.CircleProgressView;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class FullBudgetViewHolder extends BaseViewHolder {
    private final View categoryAddBtn;
    private final View categoryTipsView;
    private final View contentView;
    private final TextView leftPrefixView;
    private final TextView leftView;
    private final TextView limitView;
    private final CircleProgressView progressView;

    public final void bind(Budget budget, boolean hasSetCategory) {
        // A null budget or a limit of 0 or less shows the card title instead, hides the left
        // amount and resets the ring without animation.
        if (budget != null && !(budget.getMoney() <= 0.0D)) {
            this.leftPrefixView.setVisibility(View.VISIBLE);
            this.leftView.setVisibility(View.VISIBLE);
            if(budget.hasSetTotalLimit()) {
                this.showLimitStat(budget.getUsed(), budget.getMoney());
            }else{
                this.showLimitStat(budget.getTotalCateUsed(), budget.getTotalCateLimit());
            }
        } else {
            this.limitView.setText(R.string.budget_full_title);

            this.leftPrefixView.setVisibility(View.GONE);
            this.leftView.setVisibility(View.GONE);
            this.progressView.setProgressNoAnim(0.0F);
        }

        View categoryTipsView = this.categoryTipsView;
        Intrinsics.checkExpressionValueIsNotNull(categoryTipsView, "categoryTipsView");
        // The tip shows only when no category budget has been set.
        categoryTipsView.setVisibility(hasSetCategory ^ true ? View.VISIBLE : View.GONE);
    }

    public final View getCategoryAddBtn() { return this.categoryAddBtn; }

    public final View getContentView() { return this.contentView; }

    /**
     * The limit line always carries the limit and adds the spent amount only when it is positive.
     */
    private final void showLimitStat(double used, double limit) {
        String prefix = FunctionUtils.getString(R.string.budget_limit) + ViewAnimUtils.formatNumber(limit, 2, true);
        if (used > 0) {
            prefix = prefix + " | " + FunctionUtils.getString(R.string.cost_stat_title) + ":" + ViewAnimUtils.formatNumber(used, 2, true);
        }

        TextView limitTextView = this.limitView;
        Intrinsics.checkExpressionValueIsNotNull(limitTextView, "limitView");
        limitTextView.setText(prefix);
        // Over the limit, the left fields show the over-limit label and the overspend in the spend
        // colour; otherwise the left label and the remaining amount in the description colour.
        if (limit < used) {
            int spendColor = ThemeColors.getSpendColor();
            this.leftView.setTextColor(spendColor);
            TextView leftTextView = this.leftView;
            Intrinsics.checkExpressionValueIsNotNull(leftTextView, "leftView");
            leftTextView.setText(ViewAnimUtils.formatNumber(ArithUtils.subtract(used, limit), 2, true));
            this.leftPrefixView.setTextColor(spendColor);
            this.leftPrefixView.setText(R.string.budget_over_limit);
            this.progressView.setBackgroundColor(spendColor);
        } else {
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            int descColor = ThemeColors.getDescColor(itemView.getContext());
            this.leftView.setTextColor(descColor);
            TextView leftTextView = this.leftView;
            Intrinsics.checkExpressionValueIsNotNull(leftTextView, "leftView");
            leftTextView.setText(ViewAnimUtils.formatNumber(ArithUtils.subtract(limit, used), 2, true));
            this.leftPrefixView.setTextColor(descColor);
            this.leftPrefixView.setText(R.string.budget_left);
            CircleProgressView circleView = this.progressView;
            View holderView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(holderView, "itemView");
            Context context = holderView.getContext();
            circleView.setBackgroundColor(ThemeColors.getThemeColor(context, R.attr.progressViewUnFinishedColor));
        }

        // Percent of the limit still left: limit 1000 and used 250 gives 75, while used 1200 gives
        // -20.
        float percent = (float) ((limit - used) * 100 / limit);
        CircleProgressView circleView = this.progressView;
        Intrinsics.checkExpressionValueIsNotNull(circleView, "progressView");
        circleView.setProgressColor(ThemeColors.getIncomeColor());
        // Animates over 1000 ms, the same value as BudgetAdapter.PROGRESS_ANIM_DURATION.
        this.progressView.setProgressWithAnim(percent, 1000L);
    }

    public FullBudgetViewHolder(View itemView) {
        super(itemView);
        // The content view and the add-category button are checked non-null here; BudgetAdapter
        // attaches click listeners to both.
        View view = this.fview(R.id.full_budget_top_layout);
        Intrinsics.checkExpressionValueIsNotNull(view, "fview(R.id.full_budget_top_layout)");
        this.contentView = view;
        this.limitView = (TextView)this.fview(R.id.budget_full_limit);
        this.leftPrefixView = (TextView)this.fview(R.id.budget_full_left_prefix);
        this.leftView = (TextView)this.fview(R.id.budget_full_left);
        this.progressView = (CircleProgressView)this.fview(R.id.budget_full_left_progress);
        view = this.fview(R.id.budget_add_category_btn);
        Intrinsics.checkExpressionValueIsNotNull(view, "fview(R.id.budget_add_category_btn)");
        this.categoryAddBtn = view;
        this.categoryTipsView = this.fview(R.id.budget_full_category_tips);
    }
}

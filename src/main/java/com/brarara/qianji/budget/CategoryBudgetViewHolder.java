/*
 * Binds one category budget row: a circular ring and an amount showing what is left or what was
 * overspent, the category's name and icon, and a limit line with the bill count. Each non-null
 * bind sets the ring, colours, amounts and limit line afresh; a null budget only clears the limit
 * line. The firstPosition flag only picks the row background. The getters expose the child views
 * to other code.
 */
package com.brarara.qianji.budget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.base.view.CircleProgressView;
import com.brarara.qianji.ui.view.CategoryIconView;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryBudgetViewHolder extends BaseViewHolder {
    private final CategoryIconView iconView;
    private final TextView leftMoneyView;
    private final TextView leftPrefixView;
    private final TextView limitMoneyView;
    private final CircleProgressView progressView;
    private final TextView titleView;

    /**
     * firstPosition selects ripple_bg_category_first_item over ripple_bg_corner_card.
     */
    public final void bind(Budget budget, boolean firstPosition) {
        if (budget == null) {
            TextView limitMoney = this.limitMoneyView;
            Intrinsics.checkExpressionValueIsNotNull(limitMoney, "limitMoney");
            limitMoney.setText(null);
        } else {
            // Overspending fills the ring to 100 in the spend colour and shows used minus money:
            // money 100 and used 130 shows 30.
            if (budget.getMoney() < budget.getUsed()) {
                int color = ThemeColors.getSpendColor();
                CircleProgressView circleView = this.progressView;
                Intrinsics.checkExpressionValueIsNotNull(circleView, "progressView");
                circleView.setProgressColor(color);
                this.progressView.setProgressWithAnim(100.0F, 1000L);
                this.leftPrefixView.setTextColor(color);
                TextView leftPrefix = this.leftPrefixView;
                Intrinsics.checkExpressionValueIsNotNull(leftPrefix, "leftPrefix");
                leftPrefix.setText(FunctionUtils.getString(R.string.budget_over_limit));
                this.leftMoneyView.setTextColor(color);
                TextView leftMoney = this.leftMoneyView;
                Intrinsics.checkExpressionValueIsNotNull(leftMoney, "leftMoney");
                leftMoney.setText(ViewAnimUtils.formatNumber(budget.getUsed() - budget.getMoney(), 2, true));
            } else {
                // The ring shows the percent of the limit still left: money 200 and used 50 gives
                // 100 * 150 / 200 = 75. With money of 0 or less the ring stays at 0, which also
                // keeps the division from running with a zero divisor.
                double progress = 0.0D;
                if (budget.getMoney() > 0) {
                    progress = 100.0F * (budget.getMoney() - budget.getUsed()) / budget.getMoney();
                }

                CircleProgressView circleView = this.progressView;
                Intrinsics.checkExpressionValueIsNotNull(circleView, "progressView");
                circleView.setProgressColor(ThemeColors.getIncomeColor());
                this.progressView.setProgressWithAnim((float) progress, 1000L);
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                Context context = itemView.getContext();
                // The prefix and amount share the theme's description colour, replacing the spend
                // colour an overspent budget may have left on a recycled row.
                int color = ThemeColors.getDescColor(context);
                this.leftPrefixView.setTextColor(color);
                TextView textView = this.leftPrefixView;
                Intrinsics.checkExpressionValueIsNotNull(textView, "leftPrefix");
                textView.setText(FunctionUtils.getString(R.string.budget_left));
                this.leftMoneyView.setTextColor(color);
                textView = this.leftMoneyView;
                Intrinsics.checkExpressionValueIsNotNull(textView, "leftMoney");
                textView.setText(ViewAnimUtils.formatNumber(budget.getMoney() - budget.getUsed(), 2, true));
            }

            // Name and icon are set only when the budget has a category.
            if (budget.getCategory() != null) {
                Category category = budget.getCategory();
                if (category == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(category, "budget.category!!");
                TextView title = this.titleView;
                Intrinsics.checkExpressionValueIsNotNull(title, "titleView");
                title.setText(category.getName());
                CategoryIconView icon = this.iconView;
                String iconName = category.getIcon();
                String iconText = category.getIconText();
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                Context context = itemView.getContext();
                // The icon is tinted with the theme's colorPrimary.
                int iconColor = ThemeColors.getThemeColor(context, R.attr.colorPrimary);
                icon.showIcon(iconName, iconText, -404, iconColor, false);
            }

            String limitText;
            // A limit of 0 or less reads as no limit; otherwise the label is followed by the
            // amount to two decimals.
            if (budget.getMoney() <= 0.0D) {
                limitText = FunctionUtils.getString(R.string.no_limit);
            } else {
                limitText = FunctionUtils.getString(R.string.budget_limit) + ViewAnimUtils.formatNumber(budget.getMoney(), 2, true);
            }

            // The bill count is appended only when positive, e.g. the limit text, then " | 5" and
            // the deal label.
            if (budget.getCount() > 0) {
                limitText = limitText + " | " + budget.getCount() + FunctionUtils.getString(R.string.title_stat_card_deal);
            }

            TextView limitMoney = this.limitMoneyView;
            Intrinsics.checkExpressionValueIsNotNull(limitMoney, "limitMoney");
            limitMoney.setText(limitText);
            this.itemView.setBackgroundResource(firstPosition ? R.drawable.ripple_bg_category_first_item : R.drawable.ripple_bg_corner_card);
        }

    }

    public final CategoryIconView getIconView() { return this.iconView; }

    public final TextView getLeftMoney() { return this.leftMoneyView; }

    public final TextView getLeftPrefix() { return this.leftPrefixView; }

    public final TextView getLimitMoney() { return this.limitMoneyView; }

    public final CircleProgressView getProgressView() { return this.progressView; }

    public final TextView getTitleView() { return this.titleView; }

    /**
     * Looks up each child view once; bind and the getters reuse them.
     */
    public CategoryBudgetViewHolder(View itemView) {
        super(itemView);
        this.iconView = (CategoryIconView)this.fview(R.id.iv_item_category_icon);
        this.titleView = (TextView)this.fview(R.id.budget_category_title);
        this.leftPrefixView = (TextView)this.fview(R.id.budget_category_left_prefix);
        this.leftMoneyView = (TextView)this.fview(R.id.budget_category_left_money);
        this.limitMoneyView = (TextView)this.fview(R.id.budget_category_limit);
        this.progressView = (CircleProgressView)this.fview(R.id.iv_item_category_progress);
    }
}

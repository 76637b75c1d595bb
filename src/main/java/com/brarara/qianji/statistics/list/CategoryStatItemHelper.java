/*
 * Binds one category statistics row: icon, name, signed and coloured amount, percentage text,
 * progress bar and click forwarding. The constructor looks up the five views once through the
 * holder; bind fills them for each row and may run again when a holder is reused. The amount is
 * the category total, except that greyed rows with sub categories show only the category's self
 * value. The share is the amount divided by maxValue, drawn no lower than 2% and then prefixed
 * with "<".
 */
package com.brarara.qianji.statistics.list;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.ui.base.view.LinearProgressView;
import com.brarara.qianji.ui.view.CategoryIconView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.dialog.ViewAnimUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryStatItemHelper {
    /**
     * A fraction (2%). bind repeats the literal 0.02 instead of reading this constant, so both
     * must change together.
     */
    public static final float MIN_PERCENT_VALUE = (float) 0.02;
    private final BaseViewHolder viewHolder;
    private CategoryIconView iconView;
    private TextView titleView;
    private final TextView descView;
    private final TextView moneyView;
    private LinearProgressView percentBar;
    public static final CategoryStatItemHelper.Factory Companion = new CategoryStatItemHelper.Factory(null);

    public CategoryStatItemHelper(BaseViewHolder vh) {
        Intrinsics.checkNotNullParameter(vh, "vh");
        this.viewHolder = vh;
        View view = this.viewHolder.fview(R.id.category_item_icon_view);
        Intrinsics.checkNotNullExpressionValue(view, "vh.fview(R.id.category_item_icon_view)");
        this.iconView = (CategoryIconView) view;
        view = this.viewHolder.fview(R.id.category_item_title);
        Intrinsics.checkNotNullExpressionValue(view, "vh.fview(R.id.category_item_title)");
        this.titleView = (TextView) view;
        view = this.viewHolder.fview(R.id.category_item_desc);
        Intrinsics.checkNotNullExpressionValue(view, "vh.fview(R.id.category_item_desc)");
        this.descView = (TextView) view;
        view = this.viewHolder.fview(R.id.category_item_money);
        Intrinsics.checkNotNullExpressionValue(view, "vh.fview(R.id.category_item_money)");
        this.moneyView = (TextView) view;
        view = this.viewHolder.fview(R.id.category_item_percent);
        Intrinsics.checkNotNullExpressionValue(view, "vh.fview(R.id.category_item_percent)");
        this.percentBar = (LinearProgressView) view;
    }

    public final void bind(int index, boolean highlight, boolean grey, CategoryStat data, double maxValue, StatisticsAdapter.OnStatisticsItemListener listener) {
        if (data == null) {
            return;
        }
        Category category = data.category;
        // The colour comes from the theme palette by row index.
        int categoryColor = ThemeColors.getCategoryColor(index);
        // A row without a category clears its icon and title but still shows amount and share.
        if (category == null) {
            this.iconView.showIcon((String) null);
            this.titleView.setText((CharSequence) null);
        } else {
            CategoryIconView icon = this.iconView;
            String iconName = category.getIcon();
            String iconText = category.getIconText();
            // The last flag is true only for a non-greyed category that has sub categories.
            icon.showIcon(iconName, iconText, categoryColor, -1, !grey && data.hasSubList());
            this.titleView.setText((CharSequence) category.getName());
        }

        double iconValue = data.getValue();
        // For example, a parent with a total of 500, of which 120 is booked on itself, shows 120
        // when greyed.
        if (data.hasSubList() && grey) {
            iconValue = data.getSelfvalue();
        }

        double value = iconValue;
        if (data.isSpend()) {
            ViewAnimUtils.showMoney(this.moneyView, value, (String) "-");
            this.moneyView.setTextColor(ThemeColors.getSpendColor());
        } else {
            ViewAnimUtils.showMoney(this.moneyView, value, (String) "+");
            this.moneyView.setTextColor(ThemeColors.getIncomeColor());
        }

        // For example, 30 of 1000 gives 0.03, shown as a 3% share. 5 of 1000 gives 0.005, which
        // shows "<2%" and fills the bar to 0.02 so a tiny share stays visible. A maxValue of 0
        // gives infinity or NaN; neither compares below 0.02, so it goes to the else branch
        // unclamped.
        float percent = (float) (value / maxValue);
        if (percent < 0.02F) {
            float minPercent = (float) 0.02;
            String percentText = ViewAnimUtils.formatNumber(minPercent * 100.0, 2, true);
            this.descView.setText((CharSequence) ("<" + percentText + '%'));
            percent = 0.02F;
        } else {
            String percentText = ViewAnimUtils.formatNumber(percent * 100.0, 2, true);
            this.descView.setText((CharSequence) (percentText + '%'));
        }

        this.percentBar.setProgress(percent);
        this.viewHolder.itemView.setBackgroundResource(highlight ? R.drawable.bg_list_item_highlight : R.drawable.bg_list_item_normal);
        // The adapter position is read when the row is tapped, not when it is bound, so it
        // reflects later moves. A null listener makes the tap do nothing.
        this.viewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "view");
                    listener.onCategoryClickListener(view, data, viewHolder.getAdapterPosition());
                }
            }
        });
    }


    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}

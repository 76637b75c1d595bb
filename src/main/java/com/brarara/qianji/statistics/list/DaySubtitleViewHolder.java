/*
 * Subtitle row showing the daily average spend, followed by the daily average income only when
 * that income is non-zero. For example, with zero average income the text holds just the spend
 * part. A null statistics object leaves the text as it was.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import kotlin.jvm.internal.Intrinsics;

/**
 * 记账的副标题
 */
public final class DaySubtitleViewHolder extends BaseStatViewHolder {
    public DaySubtitleViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        View view = itemView.findViewById(R.id.day_statistics_subtitle);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.….day_statistics_subtitle)");
        this.subtitleView = (TextView) view;
    }

    public final void bind(BillStatistics statistics) {
        if (statistics != null) {
            String text = "";
            text = text + FunctionUtils.getString(R.string.statistics_day_aver_spend) + ':' + ViewAnimUtils.getMoneyStr(statistics.getDayaveragespend());
            if (statistics.getDayaverageincome() != 0.0D) {
                text = text + ' ' + FunctionUtils.getString(R.string.statistics_day_aver_income) + ':' + ViewAnimUtils.getMoneyStr(statistics.getDayaverageincome());
            }

            this.subtitleView.setText(text);
        }
    }

    public final TextView getSubtitle() {
        return this.subtitleView;
    }

    public final void setSubtitle(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    /**
     * Set in the constructor. Replacing it through setSubtitle changes which view bind writes to.
     */
    private TextView subtitleView;
}

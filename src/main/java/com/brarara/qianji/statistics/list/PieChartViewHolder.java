/*
 * List row with the category pie chart and a spend/income switch. bind shows the switch only when
 * the statistics object has all category types. It selects tab 0 for type 0 and tab 1 for any
 * other type, and routes switch changes through SwitchTypeListener. A null data object leaves the
 * row unchanged.
 */
package com.brarara.qianji.statistics.list;

import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.brarara.qianji.R;
import com.brarara.qianji.chart.StatisticsChartHelper;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.ui.view.SwitchButton;

import kotlin.jvm.internal.Intrinsics;

public final class PieChartViewHolder extends BaseStatViewHolder {
    private PieChart pieChart;
    private SwitchButton switchButton;
    private final StatisticsChartHelper pieHelper;
    private BillStatistics statistics;

    public PieChartViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        View view = itemView.findViewById(R.id.preview_pie_chart_mp);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.preview_pie_chart_mp)");
        this.pieChart = (PieChart) view;
        view = itemView.findViewById(R.id.category_switch_button);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.category_switch_button)");
        this.switchButton = (SwitchButton) view;
        this.pieHelper = new StatisticsChartHelper();
    }

    public final void bind(int type, BillStatistics data, final PieChartViewHolder.OnSwitchCategoryTypeListener listener) {
        if (data != null) {
            if (data.hasAllCates()) {
                this.switchButton.setVisibility(View.VISIBLE);
                this.switchButton.setSelect(type == 0 ? 0 : 1);
                this.switchButton.setOnSwitchChangedListener(new SwitchTypeListener(listener));
            } else {
                this.switchButton.setVisibility(View.GONE);
            }

            // The last argument is true only when a different BillStatistics object arrives than
            // last time (compared by reference), so the helper can tell new data from a rebind.
            // The object is stored only after drawing for that reason.
            this.pieHelper.showCategoryPieChart(this.pieChart, data, type, this.statistics != data);
            this.statistics = data;
        }
    }


    /**
     * Receives the type picked on the switch; through SwitchTypeListener this is 0 or 1.
     */
    public interface OnSwitchCategoryTypeListener {
        void onSwitchCategoryType(int type);
    }
}

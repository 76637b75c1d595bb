/*
 * Builds the marker text for a budget overview chart from an entry's daily spend record. It shows
 * the date, the spend, totalSpend and the remaining budget on CRLF-separated lines. An entry
 * carrying any other data gives null.
 */
package com.brarara.qianji.budget.marker

import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.ui.dialog.ViewAnimUtils
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.data.Entry
import com.brarara.qianji.R
import com.brarara.qianji.chartmarker.MarkerContentBuilder
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend as BudgetDailyStat

class BudgetOverviewMarkerContent(val totalLimit: Double) :
        MarkerContentBuilder {

    override fun buildContent(entry: Entry, highlight: Highlight?): String? {
        val data = entry.data
        if (data is BudgetDailyStat) {
            // The remaining amount is totalLimit minus totalSpend, not minus the spend. It goes
            // negative once totalSpend passes the limit: a limit of 1000 with totalSpend 1150
            // shows -150.
            return StringBuilder()
                    .append(DateUtils.formatDate(data.datetimeInSec * 1000))
                    .append("\r\n")
                    .append(FunctionUtils.getString(R.string.after_record_title))
                    .append(":")
                    .append(ViewAnimUtils.formatNumber(data.spend))
                    .append("\r\n")
                    .append(FunctionUtils.getString(R.string.total_balance))
                    .append(":")
                    .append(ViewAnimUtils.formatNumber(data.totalSpend))
                    .append("\r\n")
                    .append(FunctionUtils.getString(R.string.budget_remain))
                    .append(":")
                    .append(ViewAnimUtils.formatNumber(totalLimit - data.totalSpend)).toString();
        }
        return null;
    }
}

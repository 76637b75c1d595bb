/*
 * Builds the marker text for a budget chart. For an entry whose data is a daily spend record, it
 * shows the date, the spend and, when the spend is above the limit, how far above it is. Any other
 * entry yields null, and lines are separated by CRLF.
 */
package com.brarara.qianji.budget.marker

import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.ArithUtils
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.data.Entry
import com.brarara.qianji.R
import com.brarara.qianji.chartmarker.MarkerContentBuilder
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend as BudgetDailyStat

class BudgetExceedMarkerContent(private val totalLimit: Double) :
        MarkerContentBuilder {

    override fun buildContent(entry: Entry, highlight: Highlight?): String? {
        val data = entry.data
        if (data is BudgetDailyStat) {

            // datetimeInSec is multiplied by 1000 so that formatDate receives milliseconds.
            return StringBuilder()
                    .append(DateUtils.formatDate(data!!.datetimeInSec * 1000))
                    .append("\r\n")
                    .append(FunctionUtils.getString(R.string.after_record_title))
                    .append(":")
                    .append(ViewAnimUtils.formatNumber(data!!.spend))
                    .run {
                        // The test is strict: with a limit of 500, a spend of 620 adds an exceed
                        // line of 120, while a spend of exactly 500 adds nothing.
                        if (data.spend > totalLimit) {
                            append("\r\n")
                                    .append(FunctionUtils.getString(R.string.budget_exceed))
                                    .append(":")
                                    .append(ViewAnimUtils.formatNumber(ArithUtils.subtract(data.spend, totalLimit)))
                        } else {
                            // Returning the builder unchanged lets the chain go on to toString.
                            this
                        }
                    }.toString();
        }
        return null;
    }
}

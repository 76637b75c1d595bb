/*
 * Reads the totals from the bill list's stat object and formats each with
 * ViewAnimUtils.formatMoneyInBase. The result is a mutable list, so callers may append further
 * figures.
 */
package statitem

import android.content.Context
import android.view.View
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.bill.group.GroupedBillList

/** The figures every single-filter statistics header starts with. */
object StatItemsBuilder {

    /**
     * Spending, income and balance of the bills; then, when some bills are flagged, the amounts
     * left out of the statistics and out of the budget, which open those bills on a tap.
     */
    @JvmStatic
    fun getStatItems(
        context: Context,
        bills: GroupedBillList<*>,
        onCountFlagClick: View.OnClickListener,
        onBudgetFlagClick: View.OnClickListener
    ): MutableList<StatItem> {
        val stat = bills.stat
        val items = mutableListOf(
            StatItem(R.string.statistics_spending, ViewAnimUtils.formatMoneyInBase(stat.totalSpend())),
            StatItem(R.string.statistics_income, ViewAnimUtils.formatMoneyInBase(stat.totalIncome())),
            StatItem(R.string.balance, ViewAnimUtils.formatMoneyInBase(stat.getJieYu()))
        )
        // A flag row is added only when its total is not exactly 0.0, so the list holds three to
        // five figures. Only the flag rows carry a listener.
        if (stat.totalFlagCount != 0.0) {
            items.add(StatItem(R.string.stat_flag_count, ViewAnimUtils.formatMoneyInBase(stat.totalFlagCount), onCountFlagClick))
        }
        if (stat.totalFlagBudget != 0.0) {
            items.add(StatItem(R.string.stat_flag_budget, ViewAnimUtils.formatMoneyInBase(stat.totalFlagBudget), onBudgetFlagClick))
        }
        return items
    }
}

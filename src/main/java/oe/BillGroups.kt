/*
 * Groups reimbursement bills into calendar months and decides which rows are on screen. The base
 * list holds group rows, each followed by its bills, and asks isSameGroup whether a bill belongs
 * to the current month and buildNewGroup for a new one. Collapsing only flips a group's flag, and
 * visibleItems reads those flags to drop the bills under collapsed groups.
 */
package oe

import com.brarara.qianji.bill.group.BillItem
import com.brarara.qianji.bill.group.GroupedBillList
import com.brarara.qianji.data.model.BookConfig
import java.util.Calendar

/**
 * The reimbursement list grouped by month, whose groups can be collapsed. The book config is the
 * caller's; the months here start on the 1st.
 */
class BillGroups(val bookConfig: BookConfig?, accountId: Long) : GroupedBillList<GroupItem>(accountId) {

    /**
     * False by default, so toggling does nothing until setCollapseParam turns collapsing on.
     */
    private var collapsible = false

    /** Whether groups collapse on toggle; the other two flags are taken as given. */
    fun setCollapseParam(collapsible: Boolean, keepSelection: Boolean, countHidden: Boolean) {
        this.collapsible = collapsible
    }

    fun resetGroupCollapsed() {
        // Rows whose group is null are skipped.
        items.forEach { it.group?.collapsed = false }
    }

    fun toggleGroupCollapse(group: GroupItem?) {
        // A null group, or a list that is not collapsible, leaves every flag as it was.
        if (collapsible && group != null) group.collapsed = !group.collapsed
    }

    /** The rows on screen: every group, and the bills of the groups that are open. */
    fun visibleItems(): List<BillItem<GroupItem>> {
        val rows = ArrayList<BillItem<GroupItem>>()
        // Starts true, so any bills before the first group row are shown.
        var open = true
        for (item in items) {
            // Each group row resets open from its own flag, so a collapsed group hides only the
            // bills up to the next group. For example, [G1 collapsed, b1, b2, G2 open, b3] gives
            // [G1, G2, b3].
            if (item.isGroup) open = !item.group.collapsed
            if (item.isGroup || open) rows.add(item)
        }
        return rows
    }

    override fun isSameGroup(last: Long, time: Long): Boolean {
        // Times are in seconds and are turned into milliseconds. Calendar.getInstance uses the
        // device's default time zone, so the month boundary is local.
        val a = Calendar.getInstance().apply { timeInMillis = last * 1000L }
        val b = Calendar.getInstance().apply { timeInMillis = time * 1000L }
        // Both year and month must match. For example, 31 January 23:59 and 1 February 00:00 are
        // different groups, and so are the same month in two years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
    }

    override fun buildNewGroup(timeInSec: Long): GroupItem = GroupItem(timeInSec)
}

/*
 * One pass keys each item by the year and month of its bill time, read through Calendar in the
 * default time zone. The LinkedHashMap keeps the groups in the order their first item appears.
 */
package rd

import java.util.Calendar

/** Groups gallery items by the month of their bill, keeping the items' order. */
object BillImageGrouper {
    class Group(val monthKey: String, val title: String, val items: List<BillImageItem>)

    @JvmStatic
    fun group(items: List<BillImageItem>): List<Group> {
        val months = LinkedHashMap<String, MutableList<BillImageItem>>()
        val titles = HashMap<String, String>()
        val cal = Calendar.getInstance()
        for (item in items) {
            cal.timeInMillis = item.billTimeInSec * 1000L
            val year = cal.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so a bill in March gives 2 + 1 = 3 and a key such as
            // "Y-3".
            val month = cal.get(Calendar.MONTH) + 1
            val key = "$year-$month"
            titles[key] = "${year}年${month}月"
            months.getOrPut(key) { ArrayList() }.add(item)
        }
        return months.map { (key, list) -> Group(key, titles[key]!!, list) }
    }
}

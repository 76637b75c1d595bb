/*
 * An empty keyword returns the same list. Otherwise category and remark match ignoring case, and
 * the amount matches on its Double text, so 12.5 matches "2.5".
 */
package rd

/** Keyword search over the gallery items: category name, remark or amount contain the keyword. */
object BillImageFilter {
    @JvmStatic
    fun filter(items: List<BillImageItem>, keyword: String): List<BillImageItem> {
        if (keyword.isEmpty()) return items
        return items.filter {
            it.categoryName?.contains(keyword, true) == true || it.remark?.contains(keyword, true) == true ||
                it.amount.toString().contains(keyword)
        }
    }
}

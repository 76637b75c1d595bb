/*
 * Builds the Chinese texts that screen readers speak for bills and bill images, and applies them
 * to views. A text is either announced once or set as the single description of a whole list item.
 */
package accessibility

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.brarara.qianji.data.model.Bill

/** Texts that screen readers speak for bills and bill images, and the helpers that hand them on. */
object BillDescriptions {

    @JvmStatic
    fun announce(view: View, text: CharSequence) {
        view.announceForAccessibility(text)
    }

    /** Counts from one, e.g. "第3张，共5张". */
    @JvmStatic
    fun billImageIndexLabel(context: Context, index: Int, total: Int): String = "第${index}张，共${total}张"

    /** Reads the whole item as one description instead of each child on its own. */
    @JvmStatic
    fun mergeItemDesc(view: View, desc: CharSequence) {
        view.contentDescription = desc
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                // Only direct children are changed, each marked as not important for accessibility
                // so the parent's description stands for the item.
                view.getChildAt(i).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }
    }

    @JvmStatic
    fun spokenMonthDay(context: Context, month: Int, day: Int): String = "${month}月${day}日"

    /**
     * Empty parts are dropped before the join with full-width commas. Example: a null category
     * gives date, type text and "25.5元" joined by "，", with no blank slot.
     */
    @JvmStatic
    fun billImageCellLabel(context: Context, categoryName: String?, billType: Int, amount: Double, dateDesc: String): String =
        listOf(dateDesc, Bill.getTypeString(billType), categoryName.orEmpty(), "${amount}元").filter { it.isNotEmpty() }.joinToString("，")
}

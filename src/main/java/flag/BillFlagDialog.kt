/*
 * Turns a bill's bit flags into display text and lets the user change them in a dialog shown
 * through FloatDialogs, optionally as a floating window. The chosen value goes to
 * Listener.onFlagChanged, and onClosed follows whenever the dialog is dismissed.
 */
package flag

import android.content.Context
import com.brarara.qianji.auto.floatview.FloatDialogs

/**
 * Bill flags, one bit each: 1 leaves the bill out of income/spend statistics, 2 leaves it out of
 * the budget. The dialog ticks them (or, with singleChoice, picks one).
 */
object BillFlagDialog {

    const val FLAG_NO_STAT = 1
    const val FLAG_NO_BUDGET = 2
    /**
     * FLAGS and NAMES are parallel: index i names bit FLAGS[i].
     */
    private val FLAGS = intArrayOf(FLAG_NO_STAT, FLAG_NO_BUDGET)
    private val NAMES = arrayOf("不计入收支", "不计入预算")

    interface Listener {
        fun onFlagChanged(flag: Int)
        fun onClosed()
    }

    interface FlagChangeListener : Listener

    /** The names of the set flags joined by "、", or "无" when none is set. */
    @JvmStatic
    fun getFlagText(context: Context, flag: Int?): String {
        val value = flag ?: 0
        // For example, 3 gives both names and 2 gives only the second; bits other than 1 and 2 are
        // ignored.
        val names = FLAGS.indices.filter { value and FLAGS[it] != 0 }.map { NAMES[it] }
        return if (names.isEmpty()) "无" else names.joinToString("、")
    }

    /** Income bills (type 1) are never in the budget, so they are offered only the first flag. */
    @JvmStatic
    @JvmOverloads
    fun showChooseDialog(
        context: Context, flag: Int, singleChoice: Boolean, billType: Int, listener: Listener,
        isFloatWindow: Boolean = false
    ) {
        val count = if (billType == 1) 1 else FLAGS.size
        // Copying count names keeps the first, so an income bill sees only the statistics flag
        // while its other bits stay in value.
        val names = NAMES.copyOf(count)
        val checked = BooleanArray(count) { flag and FLAGS[it] != 0 }
        var value = flag
        val builder = FloatDialogs.builder(context).setTitle("账单标记")
        if (singleChoice) {
            // indexOfFirst gives -1 when no shown flag is set, so no row starts selected. A tap
            // replaces the whole value: flag 3 plus a tap on the second row gives 2.
            builder.setSingleChoiceItems(names, checked.indexOfFirst { it }) { dialog, which ->
                value = FLAGS[which]
                listener.onFlagChanged(value)
                dialog.dismiss()
            }
        } else {
            // Multi choice toggles only the tapped bit: flag 2 on an income bill plus a tick on
            // its single row gives 3.
            builder.setMultiChoiceItems(names, checked) { _, which, isChecked ->
                value = if (isChecked) value or FLAGS[which] else value and FLAGS[which].inv()
            }
            // The value goes out only on OK; cancel just dismisses.
            builder.setPositiveButton(android.R.string.ok) { _, _ -> listener.onFlagChanged(value) }
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        val dialog = builder.create()
        // Runs after every dismiss, including the one right after a single choice and the one from
        // cancel.
        dialog.setOnDismissListener { listener.onClosed() }
        FloatDialogs.show(dialog, isFloatWindow)
    }
}

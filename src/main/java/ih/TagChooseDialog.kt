/*
 * Shows a text box prefilled with the current tags. On OK the text is split into tag names and
 * handed to the callback; when multiple is false, only the first name is kept.
 */
package ih

import android.content.Context
import android.widget.EditText
import com.brarara.qianji.auto.floatview.FloatDialogs

/**
 * Edits a bill's tags as text: names separated by spaces or commas; empty names and repeats are
 * dropped.
 */
class TagChooseDialog(private val isFloatWindow: Boolean) {

    fun show(context: Context, selected: List<String>?, callback: (ArrayList<String>) -> Unit, multiple: Boolean) {
        val input = EditText(context)
        // The tags are joined with spaces, so the text parses back into the same list.
        input.setText(selected?.joinToString(" ") ?: "")
        input.hint = "标签，以空格分隔"
        val dialog = FloatDialogs.builder(context)
            .setTitle("标签")
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val tags = parse(input.text.toString())
                // Example: the text "a b" with multiple false gives [a]; empty text gives an empty
                // list in both modes.
                callback(if (multiple || tags.size <= 1) tags else arrayListOf(tags[0]))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // isFloatWindow is passed on so FloatDialogs can choose how to show the dialog.
        FloatDialogs.show(dialog, isFloatWindow)
    }

    companion object {
        @JvmStatic
        fun parse(text: String): ArrayList<String> =
            ArrayList(text.split(Regex("[\\s,，]+")).map { it.trim() }.filter { it.isNotEmpty() }.distinct())
    }
}

/*
 * Shows a sheet with one text field, an optional title and message, optional prefilled text and a
 * chosen keyboard type. When the submit button is pressed, it hands the trimmed text to the
 * listener. As in the numeric variant, onInput fires only on submit, while onDismiss fires on
 * every dismissal, including right after a submit.
 */
package com.brarara.qianji.categoryselect

import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarara.qianji.R
import com.gartedor.free2017.view.sheet.ThemedSheetFragment
import app.device.vendor.FunctionUtils

class TextInputDialog(private val title: String? = null,
                      private val message: String? = null,
                      private var hint: String? = null,
                      private var listener: Listener? = null,
                      private var defaultText: CharSequence? = null,
                      private val inputType: Int = TYPE_STR) : ThemedSheetFragment() {

    /**
     * These are the values for the inputType constructor argument; any other value leaves the
     * layout's own input type in place.
     */
    companion object {
        const val TYPE_STR = 0
        const val TYPE_NUMBER = 1
    }

    private lateinit var editText: EditText

    override fun getLayoutResId(): Int {
        return R.layout.dialog_simple_input_text
    }

    override fun initViews() {
        super.initViews()
        val txtTitle = fview<TextView>(R.id.txtTitle)
        if (TextUtils.isEmpty(title)) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.text = title
        }

        val txtMessage = fview<TextView>(R.id.txtMessage)
        if (TextUtils.isEmpty(message)) {
            txtMessage.visibility = View.GONE
        } else {
            txtMessage.text = message
        }

        editText = fview(R.id.editText)
        editText.hint = hint

        if (inputType == TYPE_NUMBER) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        } else if (inputType == TYPE_STR) {
            editText.inputType = InputType.TYPE_CLASS_TEXT
        }

        // Prefilled text puts the cursor after its last character, so "abc" gives selection 3 and
        // typing appends. The non-null assertion holds because isEmpty is true for null.
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText)
            editText.setSelection(defaultText!!.length)
        }

        findViewWithClick<View>(R.id.btnSubmit, View.OnClickListener {
            submit()
        })

        showKeyboard()
    }

    private fun submit() {
        // An empty field is still reported, as an empty string.
        val text = editText.text.toString().trim()
        listener?.onInput(this, text)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun showKeyboard() {
        // The keyboard is requested 50 ms after initViews rather than during it.
        editText.postDelayed({
            FunctionUtils.showKeyboard(context, editText)
        }, 50)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onInput(dialog: TextInputDialog, text: String)
        fun onDismiss()
    }
}

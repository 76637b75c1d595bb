/*
 * Shows a bottom-sheet style input for a single amount. initViews fills or hides the title and
 * message, wires the submit button and opens the keyboard. submit then parses the text and reports
 * it to the listener before dismissing. The listener hears onInput only on submit but onDismiss on
 * every dismissal, so after a submit it gets onInput first and then onDismiss.
 */
package com.brarara.qianji.categoryselect

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarara.qianji.R
import com.brarara.qianji.widget.input.AmountTextWatcher
import com.gartedor.free2017.view.sheet.ThemedSheetFragment
import app.device.vendor.FunctionUtils

class NumberInputDialog(private val title: String? = null,
                        private val message: String? = null,
                        private var hint: String? = null,
                        private var listener: Listener? = null) : ThemedSheetFragment() {

    private lateinit var editText: EditText

    override fun getLayoutResId(): Int {
        return R.layout.dialog_simple_input_number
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
        editText.addTextChangedListener(AmountTextWatcher(editText))

        findViewWithClick<View>(R.id.btnSubmit, View.OnClickListener {
            submit()
        })

        showKeyboard()
    }

    private fun submit() {
        // Text that does not parse as a Double is reported as 0.0, and so is a blank field; for
        // example "12.5 " gives 12.5 after trimming, while "" gives 0.0.
        val num = try {
            editText.text.toString().trim().toDouble()
        } catch (e: Throwable) {
            e.printStackTrace()
            0.toDouble()
        }
        listener?.onInput(this, num)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun showKeyboard() {
        // The keyboard request is posted to run 50 ms later, after initViews has finished, rather
        // than during it.
        editText.postDelayed({
            FunctionUtils.showKeyboard(context, editText)
        }, 50)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onInput(dialog: NumberInputDialog, number: Double)
        fun onDismiss()
    }
}

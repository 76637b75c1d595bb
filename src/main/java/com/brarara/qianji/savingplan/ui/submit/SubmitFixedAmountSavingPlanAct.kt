/*
 * Edits a fixed-amount saving plan made of a per-deposit amount, a frequency, a number of periods,
 * a start day and a currency. initViews reads the rule's DepositMode once. Any mode other than
 * FIXED_AMOUNT hides the frequency and period rows and gives the amount row a grey border. Each
 * row opens an input sheet, list dialog, text input dialog or date dialog, writes the result into
 * the plan's rule and calls refreshPlan, which redraws all fields and the summary tip from that
 * rule. checkParams reports the first invalid field with a toast.
 */
package com.brarara.qianji.savingplan.ui.submit

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.DialogHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.brarara.qianji.R
import com.brarara.qianji.savingplan.deposit.rules.FixedAmountDepositRule
import depositmode.DepositMode
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet
import java.util.Calendar
import jg.BaseRuleEditActivity
import kk.DateDialogs
import app.device.vendor.DateUtils
import utils.DialogUtils
import app.device.vendor.ToastUtils

class SubmitFixedAmountSavingPlanAct : BaseRuleEditActivity() {

    lateinit var amountValue: TextView
    lateinit var periodValue: TextView
    lateinit var frequencyValue: TextView
    lateinit var startValue: TextView
    lateinit var currencyValue: TextView

    override fun getRuleLayoutResId(): Int {
        return R.layout.savingplan_submit_fixed_amount
    }

    override fun initViews() {
        amountValue = fview(R.id.amount) as TextView
        periodValue = fview(R.id.period) as TextView
        frequencyValue = fview(R.id.frequency) as TextView
        startValue = fview(R.id.startAction) as TextView
        currencyValue = fview(R.id.currency) as TextView

        // The mode is read only here, so a later change to the rule's mode does not show or hide
        // the rows again.
        val ft: DepositMode = currentRule().mode
        val simpleMode = ft != DepositMode.FIXED_AMOUNT
        fview<View>(R.id.container_amount) { v ->
            this.onAmountClick(v)
        }.setBackgroundResource(if (simpleMode) R.drawable.shape_corner_border_grey else R.drawable.button_border)
        fview<View>(R.id.container_frequency) { v ->
            this.onFrequencyClick(v)
        }.visibility = (if (simpleMode) View.GONE else View.VISIBLE)
        fview<View>(R.id.container_period) { v ->
            this.onPeriodClick(v)
        }.visibility = (if (simpleMode) View.GONE else View.VISIBLE)
        fview<View>(R.id.btn_submit) { v -> this.onSubmitClick(v) }
        fview<View>(R.id.container_start) { v -> this.onStartClick(v) }
    }

    fun currentRule(): FixedAmountDepositRule {
        return getPlan().rule as FixedAmountDepositRule
    }

    override fun refreshPlan() {
        super.refreshPlan()
        val rule: FixedAmountDepositRule = currentRule()

        amountValue.text = ViewAnimUtils.formatNumber(rule.amount)
        // Any frequency string other than day, quarter or year, including an empty one, is shown
        // as monthly. These strings match the ones onFrequencySelected writes.
        frequencyValue.setText(
            when (rule.frequency) {
                "day" -> R.string.frequency_day
                "quarter" -> R.string.frequency_quarter
                "year" -> R.string.frequency_year
                else -> R.string.frequency_month
            }
        )
        periodValue.text = rule.period.toString()
        if (rule.startInSec > 0) {
            startValue.text = DateUtils.formatDate(rule.startInSec * 1000L)
        } else {
            startValue.text = null
        }
        currencyValue.text = if (TextUtils.isEmpty(getPlan().currency)) null else getPlan().currency

        // The tip combines the amount, the period and the rule's computed total. The !! throws
        // NullPointerException if calculateTotalAmount returns null.
        val amount = rule.amount
        val period = rule.period
        val amountTotal = rule.calculateTotalAmount()
        (fview(R.id.tip) as TextView).text = getString(
            R.string.savingplan_label_fixed_amount_tip,
            ViewAnimUtils.formatNumber(amount), period, ViewAnimUtils.formatNumber(amountTotal!!)
        )
    }

    private fun onAmountClick(v: View) {
        val rule: FixedAmountDepositRule = currentRule()
        // InitAmountListener stores the entered amount into this rule and calls refreshPlan on
        // this screen.
        NumberInputSheet(
            getString(R.string.amount),
            null, ViewAnimUtils.formatNumber(rule.amount),
            InitAmountListener(rule, this)
        ).show(supportFragmentManager, "input_money_init_amount")
    }

    private fun onFrequencyClick(v: View) {
        // The item order fixes the positions that onFrequencySelected decodes: day 0, month 1,
        // quarter 2, year 3.
        DialogHelper.buildBaseDialog(this)
            .setTitle(R.string.savingplan_label_cycle)
            .setItems(
                arrayOf<CharSequence>(
                    getString(R.string.frequency_day),
                    getString(R.string.frequency_month),
                    getString(R.string.frequency_quarter),
                    getString(R.string.frequency_year)
                )
            ) { dialog, position -> onFrequencySelected(dialog, position) }
            .show()
    }

    private fun onFrequencySelected(dialog: DialogInterface, position: Int) {
        // Position 1, and any position outside 0 to 3, maps to month.
        currentRule().frequency = when (position) {
            0 -> "day"
            2 -> "quarter"
            3 -> "year"
            else -> "month"
        }
        refreshPlan()
    }

    private fun onPeriodClick(v: View) {
        // The dialog opens with an empty prefill rather than the current period.
        val dialog = DialogHelper.buildSimpleInputDialog(
            this, getString(R.string.savingplan_label_period),
            "", null, null, 2, null, null
        ) { dialog, input -> this.onPeriodInput(dialog, input) }
        DialogUtils.setOnCancel(dialog, null)
        showDialog(dialog)
    }

    private fun onPeriodInput(dialog: MaterialDialog, input: CharSequence) {
        try {
            var str = input.toString()
            // trim leading and trailing whitespace before parsing
            var startIndex = 0
            // Two indices walk inward. startIndex skips leading characters until the first kept
            // one is found, and then endIndex skips trailing ones.
            var endIndex = str.length - 1
            var foundFirst = false
            while (startIndex <= endIndex) {
                val startChar = str[if (!foundFirst) startIndex else endIndex]
                // Any character with code 32 or lower, such as a space, tab or newline, counts as
                // trimmable.
                val isNumberChar = startChar.code - 32 <= 0
                if (!foundFirst) {
                    if (isNumberChar) {
                        startIndex++
                    } else {
                        foundFirst = true
                    }
                } else if (isNumberChar) {
                    endIndex--
                } else {
                    break
                }
            }
            // For example, " 12\n" keeps indices 1 to 2 and yields "12". Empty or all-blank input
            // leaves startIndex past endIndex, which gives an empty string.
            str = str.subSequence(startIndex, endIndex + 1).toString()
            // Empty, non-numeric or out-of-range input throws here. The catch only prints the
            // stack trace, so the period stays unchanged and no redraw happens.
            val period = str.toInt()
            currentRule().period = period
            refreshPlan()
        } catch (thr: Throwable) {
            thr.printStackTrace()
        }
    }

    private fun onSubmitClick(v: View) {
        submit()
    }

    private fun onStartClick(v: View) {
        val rule = currentRule()
        // A start of 0 or less passes null, so no saved day is given to the dialog.
        var startDate: Calendar? = null
        if (rule.startInSec > 0) {
            startDate = Calendar.getInstance().apply {
                timeInMillis = rule.startInSec * 1000L
            }
        }
        DateDialogs.buildChooseDateDialog(this, supportFragmentManager, false,
            { year: Int, month: Int, day: Int, hour: Int, min: Int ->
                onStartDateSelected(rule, year, month, day, hour, min)
            }, startDate, null, null, null
        )
    }

    private fun onStartDateSelected(
        rule: FixedAmountDepositRule,
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        min: Int
    ) {
        // Only the picked year, month and day are used; hour and minute are dropped. The day goes
        // through DateUtils.startOfDay and is stored as whole seconds, as on the custom screen.
        val start = Calendar.getInstance()
        start.set(Calendar.YEAR, year)
        start.set(Calendar.MONTH, month)
        start.set(Calendar.DATE, day)
        rule.startInSec = DateUtils.startOfDay(start.timeInMillis) / 1000L
        refreshPlan()
    }

    /**
     * Checks stop at the first failure. A period of 0 passes because only negative values fail.
     * The frequency check fails only on an empty or null string, which onFrequencySelected never
     * writes.
     */
    override fun checkParams(): Boolean {
        val rule = currentRule()
        if (rule.amount <= 0) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_amount)
            return false
        }
        if (rule.period < 0) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_period)
            return false
        }
        if (TextUtils.isEmpty(rule.frequency)) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_frequency)
            return false
        }
        if (TextUtils.isEmpty(getPlan().currency)) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_currency)
            return false
        }
        if (rule.startInSec <= 0) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_deposit_start_action)
            return false
        }
        return true
    }
}

/*
 * Edits a custom saving plan whose deposit rule holds a total amount and a start and end day.
 * initViews caches the value views and routes each row to a handler. Each handler opens a number
 * sheet or a date dialog, writes the result into the plan's rule and then calls refreshPlan, which
 * redraws every field from that rule. The rule stores dates as whole seconds, and they are turned
 * back into milliseconds for display. checkParams rejects a plan that lacks a positive total, a
 * currency or a start day, checked in that order.
 */
package com.brarara.qianji.savingplan.ui.submit

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.savingplan.deposit.rules.CustomDepositRule
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet
import java.util.Calendar
import jg.BaseRuleEditActivity
import kk.DateDialogs
import app.device.vendor.DateUtils
import app.device.vendor.ToastUtils

class SubmitCustomSavingPlanAct : BaseRuleEditActivity() {

    /**
     * These are lateinit and are bound in initViews; refreshPlan reads them, so calling it before
     * initViews throws UninitializedPropertyAccessException.
     */
    lateinit var amountValue: TextView
    lateinit var startValue: TextView
    lateinit var endValue: TextView
    lateinit var currencyValue: TextView

    override fun getRuleLayoutResId(): Int {
        return R.layout.savingplan_submit_custom
    }

    override fun initViews() {
        setTitle(R.string.savingplan_title_custom)
        amountValue = fview(R.id.totalAmount) as TextView
        startValue = fview(R.id.start) as TextView
        endValue = fview(R.id.end) as TextView
        currencyValue = fview(R.id.currency) as TextView

        fview<View>(R.id.container_total_amount) { v -> this.onAmountClick(v) }
        fview<View>(R.id.btn_submit) { v: View -> this.onSubmitClick(v) }
        fview<View>(R.id.container_start) { v -> this.onStartClick(v) }
        fview<View>(R.id.container_end) { v -> this.onEndClick(v) }
    }

    /**
     * The cast throws ClassCastException if the plan holds any other rule type.
     */
    fun currentRule(): CustomDepositRule {
        return getPlan().rule as CustomDepositRule
    }

    override fun refreshPlan() {
        super.refreshPlan()
        val rule: CustomDepositRule = currentRule()

        amountValue.text = ViewAnimUtils.formatNumber(rule.totalAmount)
        // A non-positive value means no start day is set, so the field is cleared. Otherwise
        // seconds become milliseconds: for example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        if (rule.startInSec > 0) {
            startValue.text = DateUtils.formatDate(rule.startInSec * 1000L)
        } else {
            startValue.text = null
        }
        if (rule.endInSec > 0) {
            endValue.text = DateUtils.formatDate(rule.endInSec * 1000L)
        } else {
            endValue.text = null
        }
        // An empty or null currency clears the field.
        currencyValue.text = if (TextUtils.isEmpty(getPlan().currency)) null else getPlan().currency
    }

    private fun onAmountClick(v: View) {
        val rule: CustomDepositRule = currentRule()
        // The sheet is pre-filled with the current total, and TotalAmountListener writes the
        // entered value back into this same rule object.
        NumberInputSheet(
            getString(R.string.totalAmount),
            null, ViewAnimUtils.formatNumber(rule.totalAmount),
            TotalAmountListener(rule, this)
        ).show(supportFragmentManager, "input_money_total_amount")
    }

    private fun onStartClick(v: View) {
        val rule = currentRule()
        // This stays null when no start day is set, so no saved day is passed to the dialog.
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
        rule: CustomDepositRule,
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        min: Int
    ) {
        // The calendar starts from the current moment, and only year, month and day are
        // overwritten. The picked hour and minute are unused, and the value goes through
        // DateUtils.startOfDay before it is stored.
        val start = Calendar.getInstance()
        start.set(Calendar.YEAR, year)
        start.set(Calendar.MONTH, month)
        start.set(Calendar.DATE, day)
        // Integer division drops the milliseconds, so the rule holds whole seconds.
        rule.startInSec = DateUtils.startOfDay(start.timeInMillis) / 1000L
        refreshPlan()
    }

    private fun onEndClick(v: View) {
        val rule: CustomDepositRule = currentRule()
        // Although named startDate, this holds the current end day, and it is passed in the same
        // argument position as onStartClick's saved start.
        var startDate: Calendar? = null
        if (rule.endInSec > 0) {
            startDate = Calendar.getInstance().apply {
                timeInMillis = rule.endInSec * 1000L
            }
        }
        // This is twenty years past today and is passed to the dialog in a slot that onStartClick
        // leaves null.
        val endDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, this.get(Calendar.YEAR) + 20)
        }
        DateDialogs.buildChooseDateDialog(this, supportFragmentManager, false, { year: Int, month: Int, day: Int, hour: Int, min: Int ->
            onEndDateSelected(rule, year, month, day, hour, min)
        },
            startDate, null, endDate, null
        )
    }

    private fun onEndDateSelected(
        rule: CustomDepositRule,
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        min: Int
    ) {
        // The end day is built the same day-only way as the start and stored in seconds. Unlike
        // the start, checkParams does not require it.
        val start = Calendar.getInstance()
        start.set(Calendar.YEAR, year)
        start.set(Calendar.MONTH, month)
        start.set(Calendar.DATE, day)
        rule.endInSec = DateUtils.startOfDay(start.timeInMillis) / 1000L
        refreshPlan()
    }

    private fun onSubmitClick(v: View) {
        submit()
    }

    /**
     * Checks stop at the first failure and show one toast; a zero or negative total fails first.
     * The end day is never checked, and nothing compares it with the start.
     */
    override fun checkParams(): Boolean {
        val rule = currentRule()
        if (rule.totalAmount <= 0) {
            ToastUtils.getInstance().showToast(this, R.string.savingplan_err_total_amount)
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

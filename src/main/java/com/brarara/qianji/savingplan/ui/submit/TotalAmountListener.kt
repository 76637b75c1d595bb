/*
 * Copies a total typed into the number input sheet onto a custom deposit rule, then has the custom
 * plan screen redraw from it.
 */
package com.brarara.qianji.savingplan.ui.submit

import com.brarara.qianji.savingplan.deposit.rules.CustomDepositRule
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet

class TotalAmountListener(
    private val rule: CustomDepositRule,
    private val act: SubmitCustomSavingPlanAct
) : NumberInputSheet.Listener {
    override fun onInput(sheet: NumberInputSheet, amount: Double) {
        rule.totalAmount = amount
        act.refreshPlan()
    }

    /**
     * Dismissing the sheet changes nothing.
     */
    override fun onDismiss() {

    }
}

/*
 * Copies an amount typed into the number input sheet onto a fixed-amount deposit rule, then has
 * the screen redraw from that rule.
 */
package com.brarara.qianji.savingplan.ui.submit

import com.brarara.qianji.savingplan.deposit.rules.FixedAmountDepositRule
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet

class InitAmountListener(
    private val rule: FixedAmountDepositRule,
    private val act: SubmitFixedAmountSavingPlanAct
) : NumberInputSheet.Listener {
    override fun onInput(sheet: NumberInputSheet, amount: Double) {
        rule.amount = amount
        // This runs after the write so that the redrawn views show the new amount.
        act.refreshPlan()
    }

    /**
     * Closing the sheet without input leaves the rule untouched.
     */
    override fun onDismiss() {

    }
}

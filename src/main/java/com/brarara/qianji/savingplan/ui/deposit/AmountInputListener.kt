/*
 * Takes the number typed into the amount sheet and saves it as the activity's deposit amount. It
 * also drops any earlier currency conversion and redraws the amount.
 */
package com.brarara.qianji.savingplan.ui.deposit

import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet

class AmountInputListener(val act: SavingPlanDepositAct) : NumberInputSheet.Listener {
    override fun onDismiss() {

    }

    override fun onInput(sheet: NumberInputSheet, money: Double) {
        act.amount = money
        act.currencyValues = null
        act.refreshAmount()
    }
}

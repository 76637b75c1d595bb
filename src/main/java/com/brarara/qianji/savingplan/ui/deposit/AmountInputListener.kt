package com.brarara.qianji.savingplan.ui.deposit

import numberinput.NumberInputSheet

/**
 * Applies a typed amount to the screen.
 */
class AmountInputListener(val act: SavingPlanDepositAct) : NumberInputSheet.InputCallback {
    override fun onDismiss() {

    }

    override fun onInput(sheet: NumberInputSheet, money: Double) {
        act.amount = money
        // A new amount makes any earlier conversion stale, so it is cleared.
        act.currencyValues = null
        act.refreshAmount()
    }
}

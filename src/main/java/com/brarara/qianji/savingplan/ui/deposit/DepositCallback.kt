/*
 * Handles the server's reply to a deposit request. On a successful reply it stores the returned
 * plan locally and broadcasts refreshes for the plan home and for this one plan. When the reply
 * also carries a bill, it stores that bill and broadcasts the bill and asset change actions.
 * onFinish closes the progress dialog and the activity, while onError closes only the dialog.
 */
package com.brarara.qianji.savingplan.ui.deposit

import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.network.api.saving.SavingPlanResponse
import com.brarara.qianji.savingplan.data.SavingPlanDbHelper
import com.brarara.qianji.broadcast.BroadcastSender
import app.net.RequestListener

class DepositCallback(val planId: String, val act: SavingPlanDepositAct) : RequestListener<SavingPlanResponse>() {
    override fun onExecuteRequest(data: SavingPlanResponse?) {
        super.onExecuteRequest(data)
        if (data != null && data.isSuccess) {
            SavingPlanDbHelper().insertOrReplace(data.data)

            BroadcastSender.sendEmptyAction("RefreshSavingPlanHome")
            BroadcastSender.sendValueAction("RefreshSavingPlanSingle", planId)

            if (null != data.bill) {
                BillDbHelper().insertOrReplace(data.bill)
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.submit")
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed")
            }
        }
    }

    override fun onFinish(data: SavingPlanResponse?) {
        super.onFinish(data)
        act.clearDialog()
        act.finish()
    }

    override fun onError(errCode: Int, message: String?) {
        super.onError(errCode, message)
        act.clearDialog()
    }
}

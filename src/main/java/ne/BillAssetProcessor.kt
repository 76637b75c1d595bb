/*
 * Applies a newly saved bill to its asset balances, then saves each changed asset and announces
 * the change. Common bills touch one asset and transfers touch two. Every save goes through
 * save(), which bumps the asset's use count, stores it and sends a per-asset broadcast. One
 * general "assets changed" broadcast follows once all saves are done.
 */
package ne

import android.content.Intent
import app.base.receiver.LocalBroadcast
import app.ui.dialog.ArithUtils
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.db.dao.AssetAccountManager

/**
 * Moves asset balances for a new bill saved from the floating card, as the add-bill screen does:
 * expense and reimbursable bills take the amount off the asset, income adds it; a transfer takes
 * amount plus fee off the source and adds the amount to the target.
 */
object BillAssetProcessor {

    @JvmStatic
    fun processBillAssetForCommon(bill: Bill, asset: AssetAccount?, amount: Double) {
        // A bill with no asset changes nothing and sends no broadcast.
        if (asset == null) return
        // Taking the absolute value means the bill type alone decides the direction, not the
        // amount's sign.
        val money = Math.abs(amount)
        when (bill.type) {
            // Any other type returns before the save and broadcast, so that asset is left
            // untouched.
            0, 5 -> asset.money = ArithUtils.subtract(asset.money, money)
            1 -> asset.money = ArithUtils.plus(asset.money, money)
            else -> return
        }
        save(asset)
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
    }

    @JvmStatic
    fun processBillAssetForTransfer(
        bill: Bill, from: AssetAccount, to: AssetAccount, amount: Double, fee: Double,
        currency: String?, isEdit: Boolean
    ) {
        // The fee comes only off the source. For example, source 500 and target 50 with amount 100
        // and fee 2 leave the source at 398 and the target at 150.
        from.money = ArithUtils.subtract(from.money, ArithUtils.plus(amount, fee))
        to.money = ArithUtils.plus(to.money, amount)
        // lastPayTime only moves forward, and only for type 3 bills, so an older bill never lowers
        // it.
        if (bill.type == 3 && bill.timeInSec > to.lastPayTime) {
            to.lastPayTime = bill.timeInSec
        }
        // Both assets are saved before the single general broadcast, so listeners see both new
        // balances.
        save(from)
        save(to)
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
    }

    /**
     * The per-asset broadcast carries the saved asset as its "data" extra.
     */
    private fun save(asset: AssetAccount) {
        asset.addUserCount()
        AssetAccountManager().insertOrReplace(asset, false)
        LocalBroadcast.send(Intent("com.free2017.broadcast.asset.changed_single").putExtra("data", asset))
    }
}

/** Tells the app a bill was added, as the add-bill screen does after saving. */
object BillChangeNotifier {
    @JvmStatic
    fun onAddBill(bill: Bill, isEdit: Boolean) {
        // The arguments after isEdit are always the same fixed values here.
        com.brarara.qianji.bill2.BillOperator.onAddBill(bill, isEdit, false, 0.0, -1L)
    }
}

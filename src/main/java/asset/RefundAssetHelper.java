/*
 * Adjusts stored account balances when a refund is saved. The old refund's amount is taken back
 * from its account before the new amount is added to the chosen one, and both accounts are written
 * through AssetAccountManager.
 */
package asset;

import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.db.dao.AssetAccountManager;

import app.ui.dialog.ArithUtils;

/**
 * Local balances after a refund: a refund that was changed gives its old amount back out of its
 * old account, and the refund's amount goes into the chosen account.
 */
public final class RefundAssetHelper {

    private RefundAssetHelper() {
    }

    public static void processRefundAsset(Bill oldRefund, Bill refund, AssetAccount account) {
        AssetAccountManager manager = new AssetAccountManager();
        // An asset id above 0 marks a refund tied to an account; a new refund has no old record,
        // so this step is skipped.
        if (oldRefund != null && oldRefund.getAssetid() > 0) {
            AssetAccount old = manager.findById(oldRefund.getAssetid());
            if (old != null) {
                old.setMoney(ArithUtils.subtract(old.getMoney(), oldRefund.getMoney()));
                manager.insertOrReplace(old, false);
            }
        }
        // The chosen account is looked up after the old one is saved, so when the refund stays on
        // the same account both steps chain: balance 100, old refund 30, new refund 50 gives 70,
        // then 120.
        AssetAccount target = account == null ? null : manager.findById(account.getId());
        if (target != null) {
            // refund must be non-null whenever a target account is found.
            target.setMoney(ArithUtils.add(target.getMoney(), refund.getMoney()));
            manager.insertOrReplace(target, false);
        }
    }
}

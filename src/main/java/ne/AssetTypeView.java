/*
 * A static helper that lowers an asset's balance by a reimbursed amount. It reads each asset from
 * storage only when the caller's map lacks it, and it never writes, so saving the changed assets
 * is left to the caller.
 */
package ne;

import app.ui.dialog.ArithUtils;

import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.db.dao.AssetAccountManager;

import java.util.Map;

/**
 * Asset side of undoing a reimbursement.
 */
public final class AssetTypeView {

    /**
     * Static members only, so no instances are made.
     */
    private AssetTypeView() {
    }

    /**
     * Takes a reimbursed amount back out of the asset it was paid into. Each asset is loaded once
     * into assetMap, so several amounts on one asset add up there and the caller saves it once; an
     * asset that no longer exists is skipped.
     */
    public static void handleDeleteSingleSubBillByDeleteSource(Map<Long, AssetAccount> assetMap, long assetId, double money) {
        AssetAccount asset = assetMap.get(assetId);
        if (asset == null) {
            // Storage is read only on a map miss. A later amount for the same asset then finds it
            // in the map and changes the same object.
            asset = new AssetAccountManager().findById(assetId);
            if (asset == null) {
                return;
            }
            assetMap.put(assetId, asset);
        }
        // Math.abs makes the amount always reduce the balance, whatever its sign. For example,
        // balance 100 and money -30 gives 70.
        asset.setMoney(ArithUtils.subtract(asset.getMoney(), Math.abs(money)));
    }
}

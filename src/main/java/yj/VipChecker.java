/*
 * Gates the asset-group feature on the logged-in account's VIP status from AccountManager.
 */
package yj;

import com.brarara.qianji.app.account.AccountManager;

/**
 * VIP-only features.
 */
public final class VipChecker {

    private VipChecker() {
    }

    public static boolean canUserAssetGroup() {
        return AccountManager.getInstance().isVip();
    }
}

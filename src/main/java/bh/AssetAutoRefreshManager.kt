/*
 * Process-wide singleton that starts a full sync of the logged-in user's data.
 */
package bh

import android.content.Context
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.sync.SyncManager

/**
 * After a bill was saved outside the app's screens (the floating card), pushes the unsynced
 * changes to the server, so balances and lists elsewhere catch up.
 */
class AssetAutoRefreshManager private constructor() {

    fun startPush(context: Context) {
        // Skips when no one is logged in or a sync is already running; nothing retries later, so
        // the changes wait for the next sync.
        if (!AccountManager.getInstance().isLogin || SyncManager.getInstance().isSyncing) {
            return
        }
        SyncManager.getInstance().syncAll(AccountManager.getInstance().loginUserID, null)
    }

    companion object {
        private val instance = AssetAutoRefreshManager()

        @JvmStatic
        fun getInstance(): AssetAutoRefreshManager = instance
    }
}

/*
 * Presenter base that deletes a single bill in the background and then starts a full sync for the
 * logged-in user. Callers learn the outcome through a Boolean callback, which may be null.
 */
package com.brarara.qianji.bill;

import app.base.core.thread.ThreadUtils;
import app.net.callback.ResultCallback;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill2.BillOperator;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.sync.SyncManager;

public class BaseBillPresenter<V extends XView> extends BasePX<V> implements BillPresenterContract<V> {

    public BaseBillPresenter(V view) {
        super(view);
    }

    /**
     * 删除账单
     */
    @Override
    public final void deleteBill(final Bill bill, final ResultCallback<Boolean> resultCallback) {
        // A null bill is rejected at once on the caller's thread with false, and no worker task is
        // started.
        if (bill == null) {
            if (resultCallback != null) {
                resultCallback.apply(false);
            }
            return;
        }

        // The delete runs off the calling thread, so the callback is also invoked there; on
        // failure the callback receives false.
        ThreadUtils.execute(() -> {
            // A new BillOperator is created for each delete.
            boolean ok = new BillOperator().deleteSingleBill(bill);
            if (ok) {
                if (resultCallback != null) {
                    resultCallback.apply(true);
                }

                // The callback gets true before the sync starts, so the caller does not wait for
                // the sync.
                syncAfterDelete(bill);
            } else if (resultCallback != null) {
                resultCallback.apply(false);
            }
        });
    }

    /**
     * Syncs every record for the logged-in user, so the bill argument does not affect what is
     * synced.
     */
    private void syncAfterDelete(final Bill bill) {
        //删除后同步一次
        SyncManager.getInstance().syncAll(AccountManager.getInstance().getLoginUserID(), null);
    }
}

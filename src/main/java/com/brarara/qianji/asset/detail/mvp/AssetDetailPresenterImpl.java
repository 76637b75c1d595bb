/*
 * Drives the asset detail screen. It keeps the current asset, shows the asset's bills from the
 * local repository, pages through them from the server, and deletes the asset. Background work in
 * loadAsset and refreshRecords posts results through RecordsHandler, which calls updateAsset or
 * onRecordsLoaded; onRecordsLoaded may then start a server reload from page 0. The pageIndex,
 * asset and records fields are shared across these paths. A broadcast receiver registered in the
 * constructor redraws the view when this asset changes or when a saved bill touches it, and server
 * responses are stored locally before the view is told.
 */
package com.brarara.qianji.asset.detail.mvp;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.base.receiver.BaseActionReceiver;
import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.BaseBillPresenter;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.asset.api.AssetApi;
import com.brarara.qianji.bill.http.BillApi;
import com.brarara.qianji.bill.http.BillListWithAsset;
import com.brarara.qianji.bill2.AssetDeleter;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.data.bill.BillRepository;

import java.util.List;

public class AssetDetailPresenterImpl extends BaseBillPresenter<AssetDetailView> implements AssetDetailPresenter {

    /**
     * Page sent to listbyasset. reloadRecords resets it to 0, loadMoreRecords raises it, and a
     * failed load-more lowers it again.
     */
    private int pageIndex;
    /**
     * Asset whose records are shown. updateAsset replaces it, and every request and the receiver
     * read its id.
     */
    private AssetAccount asset;

    /**
     * Local bills for this asset. refreshRecords writes them on a background thread, and
     * onRecordsLoaded reads them after the 257 message is delivered.
     */
    private List<Bill> records;

    private RecordsHandler handler;

    /**
     * Carries the results of background jobs back to the presenter by message code, reaching it
     * through getRef.
     */
    private static class RecordsHandler extends WeakHandler<AssetDetailPresenterImpl> {
        RecordsHandler(AssetDetailPresenterImpl ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message msg) {
            // For code 257, arg1 is 1 when refreshRecords decided no server load is needed, so the
            // records are reported as local.
            int mark = msg.what;

            // 257: local records loaded, 258: asset loaded
            if (mark == 257) {
                ((AssetDetailPresenterImpl) getRef()).onRecordsLoaded(msg.arg1 == 1, true, false);
            } else if (mark == 258) {
                ((AssetDetailPresenterImpl) getRef()).updateAsset((AssetAccount) msg.obj);
            }
        }
    }

    public AssetDetailPresenterImpl(final AssetDetailView mView, AssetAccount asset) {
        super(mView);
        pageIndex = 0;
        records = null;

        handler = new RecordsHandler(this);

        this.asset = asset;

        // Listens for two app broadcasts. The handler returns early once the view or its context
        // is gone, so a detached screen is never drawn.
        registerReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                if (AssetDetailPresenterImpl.this.view == null || ((AssetDetailView) AssetDetailPresenterImpl.this.view).getContext() == null) {
                    return;
                }

                String action = intent.getAction();
                AssetAccount data;
                boolean isEdit;
                if (TextUtils.equals("com.free2017.broadcast.asset.changed_single", action)) {
                    data = intent.getParcelableExtra("data");
                    if (Logger.isDebug()) {
                        Logger.log("AssetDetail", "更新单个资产 " + data + "  currentAsset" + AssetDetailPresenterImpl.this.asset);
                    }

                    // The changed asset may arrive as data or as data2. The first one that equals
                    // the current asset is shown, and the local list is refreshed without forcing
                    // a server load.
                    if (data != null && data.equals(AssetDetailPresenterImpl.this.asset)) {
                        ((AssetDetailView) AssetDetailPresenterImpl.this.view).showAsset(data);
                        AssetDetailPresenterImpl.this.refreshRecords(false);
                        return;
                    }

                    data = intent.getParcelableExtra("data2");
                    if (data != null && data.equals(AssetDetailPresenterImpl.this.asset)) {
                        ((AssetDetailView) AssetDetailPresenterImpl.this.view).showAsset(data);
                        AssetDetailPresenterImpl.this.refreshRecords(false);
                    }
                } else if (TextUtils.equals("com.free2017.broadcast.bill.submit", action)) {
                    Bill bill = intent.getParcelableExtra("data");
                    isEdit = intent.getBooleanExtra("is_edit", false);
                    boolean isBill = Bill.isBillType(bill.getType());
                    // Precedence groups this as (bill type and assetid is this asset) or (transfer
                    // and either end is this asset). For example, when the current asset id is 5,
                    // a transfer with fromid 5 into asset 9 counts as in this asset.
                    boolean isInMine = isBill && AssetDetailPresenterImpl.this.asset.getId().longValue() == bill.getAssetid()
                            || bill.isTransfer() && (bill.getFromid() == AssetDetailPresenterImpl.this.asset.getId().longValue() ||
                            bill.getTargetid() == AssetDetailPresenterImpl.this.asset.getId().longValue());

                    // An edited bill whose assetid is no longer this asset has moved away, so it
                    // is removed from the list. For example, with current asset 5 and an edited
                    // non-transfer bill now on asset 7, isInMine is false and needDelete is true.
                    boolean needDelete = isEdit && bill.getAssetid() != AssetDetailPresenterImpl.this.asset.getId().longValue();

                    if (isInMine) {
                        ((AssetDetailView) AssetDetailPresenterImpl.this.view).onChangeBill(bill, isEdit);
                    } else if (needDelete) {
                        ((AssetDetailView) AssetDetailPresenterImpl.this.view).onDeleteBill(bill);
                    }
                }

            }
        }, new String[]{
                "com.free2017.broadcast.asset.changed_single",
                "com.free2017.broadcast.bill.submit"});
    }

    public AssetAccount getAsset() {
        return asset;
    }

    /**
     * Called from RecordsHandler after loadAsset. It stores the asset before showing it, so later
     * requests use the new id.
     */
    private void updateAsset(AssetAccount asset) {
        this.asset = asset;

        if (this.view != null) {
            ((AssetDetailView) this.view).showAsset(asset);
        }
    }

    @Override
    public void loadAsset(final long assetid) {
        // Reads the asset from the database off the calling thread. An id with no match posts
        // nothing, so the current asset stays in place.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                AssetAccount asset = new AssetAccountManager().findById(assetid);
                if (asset != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = asset;
                    msg.what = 258;
                    msg.sendToTarget();
                }
            }
        });
    }

    @Override
    public void loadMoreRecords() {
        // The page is raised before the request and lowered again if the load-more fails.
        pageIndex++;

        loadRecords(false);
    }

    @Override
    public void refreshRecords(final boolean force) {
        // Local records load in the background. A server reload follows when force is set or when
        // the 12-hour refresh window has passed.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Reads the bills of the logged-in user for this asset, which needs asset to be
                // non-null here.
                records = new BillRepository().listByAssetId(AccountManager.getInstance().getLoginUserID(), asset.getId());

                boolean shouldLoadServer = force || isRefreshExpired();

                Message msg = handler.obtainMessage();
                msg.what = 257;
                // arg1 1 means local data is enough. 0 makes onRecordsLoaded call reloadRecords
                // after it shows the local list.
                msg.arg1 = shouldLoadServer ? 0 : 1;
                msg.sendToTarget();
            }
        });
    }

    @Override
    public void startDelete() {
        RequestListener listener = new RequestListener<ListResponse<AssetAccount>>() {

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (AssetDetailPresenterImpl.this.view != null) {
                    ((AssetDetailView) AssetDetailPresenterImpl.this.view).onDeleted(false);
                }
            }

            @Override
            public void onExecuteRequest(ListResponse<AssetAccount> response) {
                super.onExecuteRequest(response);

                // Local cleanup runs only after the server confirms. The returned asset list
                // replaces the saved preview list, and the three broadcasts let other screens
                // reload.
                if (response.isSuccess()) {
                    //server delete succeeded, remove local data
                    new AssetDeleter().deleteSingleAsset(AccountManager.getInstance().getLoginUserID(), getAsset());

                    //update asset data
                    new AssetAccountManager().savePreviewAssetList(AccountManager.getInstance().getLoginUserID(), response.getData());

                    //send broadcast
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal");
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
                    BroadcastSender.sendValueAction("com.free2017.broadcastasset.delete", getAsset());
                }
            }

            @Override
            public void onFinish(ListResponse<AssetAccount> response) {
                super.onFinish(response);

                // onFinish runs only for a successful response; a failed one reaches onError
                // alone, which reports false.
                if (AssetDetailPresenterImpl.this.view != null) {
                    ((AssetDetailView) AssetDetailPresenterImpl.this.view).onDeleted(true);
                }
            }
        };

        // Sends the current asset's id, so asset must be set before this is called.
        executeRequest(new AssetApi().delete(AccountManager.getInstance().getLoginUserID(), asset.getId(), listener));
    }

    /**
     * Restarts paging at page 0 and marks the request as a refresh, which keeps onError from
     * touching pageIndex.
     */
    private void reloadRecords() {
        pageIndex = 0;

        loadRecords(true);
    }

    private void loadRecords(final boolean nowIsRefresh) {
        RequestListener listener = new RequestListener<BillListWithAsset>() {

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Only a failed load-more gives its page back. For example, pageIndex 2 after a
                // failed loadMoreRecords becomes 1, so the next load-more asks for page 2 again.
                if (!nowIsRefresh && pageIndex > 0) {
                    pageIndex--;
                }

                // Reports the failure with a null asset, null records and hasMore false.
                if (AssetDetailPresenterImpl.this.view != null) {
                    ((AssetDetailView) AssetDetailPresenterImpl.this.view).onGetRecords(null, null, true,
                            nowIsRefresh, false);
                }
            }

            @Override
            public void onExecuteRequest(BillListWithAsset response) {
                super.onExecuteRequest(response);

                // Saves the page to the local repository, stamps the refresh time for this asset
                // so isRefreshExpired starts its window again, and stores any asset the server
                // sent.
                if (response.isSuccess()) {
                    List<Bill> list = (List) response.getData();
                    new BillRepository().saveList(list, false);

                    AppHelper.recordTimeUser("asset_detail_refresh_prefix_" + asset.getId());

                    if (response.asset != null) {
                        new AssetAccountManager().insertOrReplace(response.asset);
                    }
                }
            }

            @Override
            public void onFinish(BillListWithAsset response) {
                super.onFinish(response);
                // Hands the server asset, this page's bills and the server's hasmore flag to the
                // view. nowIsRefresh, passed as needRefresh, separates a page-0 reload from a
                // load-more.
                if (AssetDetailPresenterImpl.this.view != null) {
                    ((AssetDetailView) AssetDetailPresenterImpl.this.view).onGetRecords(response.asset,
                            (List) response.getData(), true, nowIsRefresh, response.hasmore());
                }
            }
        };

        executeRequest(new BillApi()
                .listbyasset(asset.getId(), pageIndex, listener));
    }

    private boolean isRefreshExpired() {
        // Uses the same key that recordTimeUser stamps after a successful fetch. The window is
        // 1000*60*60*12 = 43,200,000 ms, which is 12 hours.
        return AppHelper.timeoutUser("asset_detail_refresh_prefix_" + asset.getId(), 1000 * 60 * 60 * 12);
    }

    /**
     * Shows the local records with no asset. When isLocal is false, because the refresh was forced
     * or had expired, a server reload from page 0 follows.
     */
    private void onRecordsLoaded(boolean isLocal, boolean makeRequest, boolean hasMore) {
        if (this.view != null) {
            ((AssetDetailView) this.view).onGetRecords(null, records, isLocal, makeRequest, hasMore);
        }
        if (!isLocal) {
            reloadRecords();
        }
    }

}

/*
 * Presents the asset preview list. loadAssets always reads the login user's assets from the local
 * store on a worker thread into the shared assets field. It then posts a message whose arg1 says
 * whether to also call the API. The handler gives the list to the view and fetches from the server
 * if asked or if the list is empty; that fetch saves the list locally and records the refresh time
 * read by the next one-hour check. Hiding and reordering change local data only when the server
 * response succeeds.
 */
package com.brarara.qianji.asset.account.mvp;

import android.os.Message;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.ui.dialog.CollectionUtils;
import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.asset.api.AssetApi;
import com.brarara.qianji.db.dao.AssetAccountManager;

import java.util.ArrayList;
import java.util.List;

public class AssetPreviewPresenterImpl extends BasePX<AssetPreviewView> implements AssetPreviewPresenter {
    private AssetAccountManager model = new AssetAccountManager();
    /**
     * Cleared and refilled on each local load and passed to the view as is, so the view receives
     * the same list object every time.
     */
    List<AssetAccount> assets = new ArrayList();
    private PresenterHandler handler = new PresenterHandler(this);

    private static class PresenterHandler extends WeakHandler<AssetPreviewPresenterImpl> {
        PresenterHandler(AssetPreviewPresenterImpl ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message msg) {
            ((AssetPreviewPresenterImpl) getRef()).dispatchLoadedAssets(msg.arg1 == 1);
        }
    }

    @Override
    public void hideAsset(final AssetAccount asset) {
        RequestListener<SingleResponse> requestListener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                ((AssetPreviewView) AssetPreviewPresenterImpl.this.view).onHideAsset(asset, false);
            }

            @Override
            public void onExecuteRequest(SingleResponse input) {
                super.onExecuteRequest(input);
                // Local visibility flips only when the server accepts the change; onError reports
                // false to the view and onFinish reports true.
                if (input.isSuccess()) {
                    asset.toggleVisible();
                    new AssetAccountManager().insertOrReplace(asset);
                }
            }

            @Override
            public void onFinish(SingleResponse input) {
                super.onFinish(input);
                ((AssetPreviewView) AssetPreviewPresenterImpl.this.view).onHideAsset(asset, true);
            }
        };
        AssetApi assetApi = new AssetApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        long id = asset.getId();
        // 请求标记资产隐藏
        request(assetApi.visible(loginUserID, id, requestListener));
    }

    @Override
    public void loadAssets(boolean updateFromApi, boolean onlyFromLocal) {
        // onlyFromLocal overrides updateFromApi. updateFromApi false forces an API call. When it
        // is true, the API is called only if an hour (3600000 ms) has passed since the refresh
        // that fetchAssetsFromApi records under the same key.
        boolean loadFromAPI = true;
        if (onlyFromLocal) {
            loadFromAPI = false;
        } else if (!updateFromApi) {
            loadFromAPI = true;
        } else {
            loadFromAPI = AppHelper.timeoutUser("last_refresh_asset_list", 3600000L);
        }
        if (Logger.isDebug()) {
            Logger.log("AssetPreview", "" + updateFromApi + "  loadOnLocal=" + onlyFromLocal + "  needAPI=" + loadFromAPI);
        }
        // 从本地读取
        this.loadAssetsFromDb(loadFromAPI);
    }

    @Override
    public void reOrder(List<AssetListItem> items) {
        // Ids keep the on-screen order, skipping null items and items without an account. That
        // order is sent to the server and stored locally on success.
        final List<Long> ids = new ArrayList();
        for (AssetListItem pageItem : items) {
            if (pageItem != null && pageItem.account != null) {
                ids.add(pageItem.account.getId());
            }
        }

        RequestListener<SingleResponse> requestListener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                ((AssetPreviewView) AssetPreviewPresenterImpl.this.view).onReOrderFinished(false);
            }

            @Override
            public void onExecuteRequest(SingleResponse input) {
                super.onExecuteRequest(input);
                if (input.isSuccess()) {
                    // 更新资产排序
                    new AssetAccountManager().updateOrders(ids);
                }
            }

            @Override
            public void onFinish(SingleResponse input) {
                super.onFinish(input);
                ((AssetPreviewView) AssetPreviewPresenterImpl.this.view).onReOrderFinished(true);
            }
        };
        AssetApi assetApi = new AssetApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        // 资产重新排序的请求
        request(assetApi.reorder(loginUserID, ids, requestListener));

    }

    private void loadAssetsFromDb(final boolean loadFromApi) {
        ThreadUtils.execute( () ->{
            // The shared list is cleared and refilled here before the message is posted, so
            // dispatchLoadedAssets reads it only after the fill.
            List<AssetAccount> assetAccountList = AssetPreviewPresenterImpl.this.model.listForPreview(AccountManager.getInstance().getLoginUserID());

            AssetPreviewPresenterImpl.this.assets.clear();
            AssetPreviewPresenterImpl.this.assets.addAll(assetAccountList);

            Message obtainMessage = AssetPreviewPresenterImpl.this.handler.obtainMessage();
            obtainMessage.arg1 = loadFromApi ? 1 : 0;
            obtainMessage.sendToTarget();
        });
    }

    AssetPreviewPresenterImpl(AssetPreviewView assetPreviewView) {
        super(assetPreviewView);
    }

    private void dispatchLoadedAssets(boolean fromApi) {
        // isDbCache is the inverse of the API flag.
        if (view != null) {
            ((AssetPreviewView) view).onGetAssetsFromDB(assets, !fromApi);
        }
        // An empty local list forces a server fetch even when the caller asked for local data
        // only.
        if (fromApi || CollectionUtils.isEmpty(assets)) {
            if (Logger.isDebug()) {
                Logger.log("AssetPreview", "");
            }
            fetchAssetsFromApi();
        }
    }


    private void fetchAssetsFromApi() {
        RequestListener<ListResponse<AssetAccount>> requestListener = new RequestListener<ListResponse<AssetAccount>>() {
            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                if (view != null) {
                    ((AssetPreviewView) view).onGetAssetsFromApi(false, null);
                }
            }

            @Override
            public void onExecuteRequest(ListResponse<AssetAccount> assetItemPageList) {
                super.onExecuteRequest(assetItemPageList);
                if (assetItemPageList.isSuccess()) {
                    // Saves under the current login user and stamps the refresh time only on
                    // success, so a failed fetch leaves the previous refresh time for the one-hour
                    // check.
                    AssetPreviewPresenterImpl.this.model.savePreviewAssetList(AccountManager.getInstance().getLoginUserID(), assetItemPageList.getData());
                    // 记录用户上次刷新资产列表的时间
                    AppHelper.recordTimeUser("last_refresh_asset_list");
                }
            }

            @Override
            public void onFinish(ListResponse<AssetAccount> assetItemPageList) {
                super.onFinish(assetItemPageList);
                // The view gets the response data even when isSuccess is false; onError instead
                // sends false with no list.
                if (view != null) {
                    ((AssetPreviewView) view).onGetAssetsFromApi(true, assetItemPageList.getData());
                }
            }
        };
        AssetApi assetApi = new AssetApi();
        request(assetApi.list(0, requestListener));
    }
}

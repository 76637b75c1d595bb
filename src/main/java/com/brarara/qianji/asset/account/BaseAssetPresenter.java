/*
 * Shared presenter base for asset screens that sends a new account order to the server. reOrder
 * collects account ids in list order and posts them through AssetApi.reorder for the logged-in
 * user. It registers the request with addRequest. Once the server reports success, the same id
 * list is written to the local database. The view is then told the outcome: true from onFinish,
 * false from onError.
 */
package com.brarara.qianji.asset.account;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.network.api.asset.AssetApi;

import com.brarara.arc.http.response.ValueResponse;

import assetlist.AssetItem;

import assetview.AssetView;

import app.net.RequestListener;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.brarara.qianji.app.account.AccountManager;

public abstract class BaseAssetPresenter<V extends AssetView> extends BasePX<V> {
    public BaseAssetPresenter(V v) {
        super(v);
    }

    public void reOrder(List<? extends AssetItem> assets) {
        List<Long> ids = new ArrayList<>();
        for (AssetItem assetItem : assets) {
            // Items that are null or have no account are skipped, so ids holds only real accounts
            // in the order the list gives them. For example, items [A, null, B] give ids [idA,
            // idB].
            if ((assetItem != null ? assetItem.getAccount() : null) != null) {
                AssetAccount account = assetItem.getAccount();
                Long id = account.getId();
                ids.add(id);
            }
        }
        RequestListener<ValueResponse> callback = new RequestListener<ValueResponse>() {
            @Override
            public void onExecuteRequest(ValueResponse bean) {
                super.onExecuteRequest(bean);
                if (bean.isSuccess()) {
                    // The local order changes only when the server reports success, so a rejected
                    // reorder leaves the database as it was.
                    new AssetAccountDbHelper().updateOrders(ids);
                }
            }

            @Override
            public void onFinish(ValueResponse bean) throws apierror.ApiException, NoSuchAlgorithmException {
                super.onFinish(bean);
                // The view may be null by the time the callback runs, so it is checked before
                // being told the result.
                AssetView assetView = (AssetView) BaseAssetPresenter.this.view;
                if (assetView != null) {
                    assetView.onReOrderFinished(true);
                }
            }

            @Override
            public void onError(int code, String em) {
                super.onError(code, em);
                AssetView assetView = (AssetView) BaseAssetPresenter.this.view;
                if (assetView != null) {
                    assetView.onReOrderFinished(false);
                }
            }
        };
        addRequest(new AssetApi().reorder(AccountManager.getInstance().getLoginUserID(), ids, callback));
    }
}

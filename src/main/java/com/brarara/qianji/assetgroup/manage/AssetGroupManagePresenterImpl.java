/*
 * Drives the asset-group management screen through AssetGroupApi calls. The screen can list
 * groups, create or rename one, delete one, and add or remove assets. Listing reads the local
 * group table first and calls the server only when the cache is empty, stale or a refresh is
 * forced. Each success handler writes the server's answer into the local tables in
 * onExecuteRequest, and the view is told in onFinish. The callback classes in this package reach
 * the view through getView.
 */
package com.brarara.qianji.assetgroup.manage;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.db.dbhelper.AssetGroupDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.network.api.asset.AssetGroupApi;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.brarara.qianji.AppHelper;

import c5.ApiException;

import com.brarara.qianji.app.account.AccountManager;

import jc.AssetGroupManagePresenter;
import jc.AssetGroupManageView;

import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.ValueResponse;

import kotlin.jvm.internal.Intrinsics;

public final class AssetGroupManagePresenterImpl extends BasePX<AssetGroupManageView> implements AssetGroupManagePresenter {
    public AssetGroupManagePresenterImpl(AssetGroupManageView assetGroupManageView) {
        super(assetGroupManageView);
    }

    /**
     * The view for the request callbacks, null once the screen is gone.
     */
    final AssetGroupManageView getView() {
        return this.view;
    }

    /**
     * Attaches to each group the assets that the local database lists for that group's user and
     * id. The groups are changed in place and nothing is returned. An empty list does nothing.
     */
    public final void fillAssetsFromDb(List<AssetGroup> list) {
        AssetAccountDbHelper assetAccountDbHelper = new AssetAccountDbHelper();
        for (AssetGroup assetGroup : list) {
            assetGroup.addAssets(assetAccountDbHelper.listAssetInGroup(assetGroup.getUserId(), assetGroup.groupId));
        }
    }

    @Override // jc.AssetGroupManagePresenter
    public void addAssetsToGroup(AssetGroup assetGroup, List<Long> list) {
        Intrinsics.checkNotNullParameter(assetGroup, "group");
        Intrinsics.checkNotNullParameter(list, "assetIds");
        ArrayList<AssetAccount> subList = assetGroup.getSubList();
        int size = subList != null ? subList.size() : 0;
        AddAssetsCallback addAssetsCallback = new AddAssetsCallback(assetGroup, size, list, this);
        AssetGroupApi assetGroupApi = new AssetGroupApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        Intrinsics.checkNotNullExpressionValue(loginUserID, "getLoginUserID(...)");
        addRequest(assetGroupApi.addAsset(loginUserID, assetGroup.groupId, list, size, addAssetsCallback));
    }

    @Override // jc.AssetGroupManagePresenter
    public void deleteGroup(AssetGroup assetGroup) {
        Intrinsics.checkNotNullParameter(assetGroup, "group");
        DeleteGroupCallback deleteGroupCallback = new DeleteGroupCallback(assetGroup, this);
        AssetGroupApi assetGroupApi = new AssetGroupApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        Intrinsics.checkNotNullExpressionValue(loginUserID, "getLoginUserID(...)");
        String groupId = assetGroup.groupId;
        // Throws before any request is built if the group has no id.
        Intrinsics.checkNotNull(groupId);
        addRequest(assetGroupApi.delete(loginUserID, groupId, deleteGroupCallback));
    }

    @Override // jc.AssetGroupManagePresenter
    public void loadList(boolean forceRefresh) {
        // Cached groups are filled with their assets before the view sees them, so the first
        // onGetList already carries assets.
        List<AssetGroup> listAll = new AssetGroupDbHelper().listAll(AccountManager.getInstance().getLoginUserID());
        Intrinsics.checkNotNull(listAll);
        fillAssetsFromDb(listAll);
        boolean needRefresh = true;
        // A refresh happens if it is forced, if the cache is empty, or if timeoutUser reports the
        // "last_update_asset_group" interval as passed. Example: forceRefresh false, two cached
        // groups and timeoutUser false give needRefresh false. The view then gets the cached list
        // with finished true, and no request is sent.
        if (!forceRefresh && !listAll.isEmpty() && !AppHelper.timeoutUser("last_update_asset_group", 21600000L)) {
            needRefresh = false;
        }
        // The third onGetList argument is false exactly when a server request is about to follow.
        boolean finished = !needRefresh;
        AssetGroupManageView assetGroupManageView = (AssetGroupManageView) this.view;
        if (assetGroupManageView != null) {
            assetGroupManageView.onGetList(listAll, false, finished);
        }
        if (needRefresh) {
            RequestListener<ListResponse<AssetGroup>> apiCallback = new RequestListener<ListResponse<AssetGroup>>() {
                @Override // ol.ApiCallback
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    AssetGroupManageView assetGroupManageView2 = (AssetGroupManageView) AssetGroupManagePresenterImpl.this.view;
                    if (assetGroupManageView2 != null) {
                        // On error the view gets a null list, with true for both flags.
                        assetGroupManageView2.onGetList(null, true, true);
                    }
                }

                @Override // ol.ApiCallback
                public void onExecuteRequest(ListResponse<AssetGroup> assetGroupListResponse) {
                    super.onExecuteRequest(assetGroupListResponse);
                    if (assetGroupListResponse == null || !assetGroupListResponse.isSuccess()) {
                        return;
                    }
                    // Saves the server list, passing true to saveList, and stamps the time under
                    // the same key that loadList checks. It then fills assets into the response's
                    // own group objects, so onFinish hands the view groups that already carry
                    // their assets.
                    new AssetGroupDbHelper().saveList(assetGroupListResponse.getData(), true);
                    AppHelper.recordTimeUser("last_update_asset_group");
                    AssetGroupManagePresenterImpl assetGroupManagePresenterImpl = AssetGroupManagePresenterImpl.this;
                    List<AssetGroup> data = assetGroupListResponse.getData();
                    Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
                    assetGroupManagePresenterImpl.fillAssetsFromDb(data);
                }

                @Override // ol.ApiCallback
                public void onFinish(ListResponse<AssetGroup> assetGroupListResponse) {
                    super.onFinish(assetGroupListResponse);
                    AssetGroupManageView assetGroupManageView2 = (AssetGroupManageView) AssetGroupManagePresenterImpl.this.view;
                    if (assetGroupManageView2 != null) {
                        Intrinsics.checkNotNull(assetGroupListResponse);
                        assetGroupManageView2.onGetList(assetGroupListResponse.getData(), true, true);
                    }
                }
            };
            AssetGroupApi assetGroupApi = new AssetGroupApi();
            addRequest(assetGroupApi.list(AccountManager.getInstance().getLoginUserID(), apiCallback));
        }
    }

    @Override // jc.AssetGroupManagePresenter
    public void removeAssetFromGroup(AssetGroup assetGroup, AssetAccount assetAccount) {
        Intrinsics.checkNotNullParameter(assetGroup, "group");
        Intrinsics.checkNotNullParameter(assetAccount, "asset");
        RemoveAssetCallback removeAssetCallback = new RemoveAssetCallback(assetAccount, this, assetGroup);
        AssetGroupApi assetGroupApi = new AssetGroupApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        Intrinsics.checkNotNullExpressionValue(loginUserID, "getLoginUserID(...)");
        Long assetId = assetAccount.getId();
        Intrinsics.checkNotNullExpressionValue(assetId, "getId(...)");
        addRequest(assetGroupApi.removeAsset(loginUserID, assetId.longValue(), removeAssetCallback));
    }

    @Override // jc.AssetGroupManagePresenter
    public void submitGroup(String groupId, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        RequestListener<ValueResponse<AssetGroup>> apiCallback = new RequestListener<ValueResponse<AssetGroup>>() {
            @Override // ol.ApiCallback
            public void onError(int code, String msg) {
                super.onError(code, msg);
                AssetGroupManageView assetGroupManageView = (AssetGroupManageView) AssetGroupManagePresenterImpl.this.view;
                if (assetGroupManageView != null) {
                    assetGroupManageView.onSubmitGroup(null);
                }
            }

            @Override // ol.ApiCallback
            public void onExecuteRequest(ValueResponse<AssetGroup> result) {
                super.onExecuteRequest(result);
                if (result == null || !result.isSuccess()) {
                    return;
                }
                new AssetGroupDbHelper().insertOrReplace(result.getData());
            }

            @Override // ol.ApiCallback
            public void onFinish(ValueResponse<AssetGroup> result) {
                super.onFinish(result);
                AssetGroupManageView assetGroupManageView = (AssetGroupManageView) AssetGroupManagePresenterImpl.this.view;
                if (assetGroupManageView != null) {
                    Intrinsics.checkNotNull(result);
                    assetGroupManageView.onSubmitGroup(result.getData());
                }
            }
        };
        AssetGroupApi assetGroupApi = new AssetGroupApi();
        String loginUserID = AccountManager.getInstance().getLoginUserID();
        Intrinsics.checkNotNullExpressionValue(loginUserID, "getLoginUserID(...)");
        addRequest(assetGroupApi.submit(loginUserID, groupId, name, apiCallback));
    }
}

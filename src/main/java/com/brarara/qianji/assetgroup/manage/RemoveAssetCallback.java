/*
 * Handles the server's answer to taking one asset out of a group for
 * AssetGroupManagePresenterImpl. On success it updates the asset's local record. It then reports
 * the asset and its group to the presenter's view, if one is still there.
 */
package com.brarara.qianji.assetgroup.manage;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;

import java.security.NoSuchAlgorithmException;

import c5.ApiException;

import jc.AssetGroupManageView;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

public final class RemoveAssetCallback extends RequestListener<ValueResponse> {
    public final AssetAccount asset;
    public final AssetGroupManagePresenterImpl presenter;
    /**
     * Not sent to the server. It is kept only so the view can be told which group lost the asset.
     */
    public final AssetGroup group;

    public RemoveAssetCallback(AssetAccount assetAccount, AssetGroupManagePresenterImpl assetGroupManagePresenterImpl, AssetGroup assetGroup) {
        this.asset = assetAccount;
        this.presenter = assetGroupManagePresenterImpl;
        this.group = assetGroup;
    }

    @Override // ol.ApiCallback
    public void onError(int code, String msg) {
        super.onError(code, msg);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        // Reports false together with the group and the asset.
        if (assetGroupManageView != null) {
            assetGroupManageView.onRemoveAssetFromGroup(false, this.group, this.asset);
        }
    }

    @Override // ol.ApiCallback
    public void onExecuteRequest(ValueResponse apiResult) {
        super.onExecuteRequest(apiResult);
        if (apiResult == null || !apiResult.isSuccess()) {
            return;
        }
        // Runs only on success and uses only the asset's id. The group object is not changed
        // locally.
        new AssetAccountDbHelper().removeAssetFromGroup(this.asset.getId());
    }

    @Override // ol.ApiCallback
    public void onFinish(ValueResponse apiResult) {
        super.onFinish(apiResult);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        // Reports true together with the same group and asset.
        if (assetGroupManageView != null) {
            assetGroupManageView.onRemoveAssetFromGroup(true, this.group, this.asset);
        }
    }
}

/*
 * Handles the server's answer to deleting an asset group for AssetGroupManagePresenterImpl. On
 * success it updates the local asset and group tables. It then reports the group to the
 * presenter's view, if one is still there.
 */
package com.brarara.qianji.assetgroup.manage;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.db.dbhelper.AssetGroupDbHelper;
import com.brarara.qianji.data.model.AssetGroup;

import java.security.NoSuchAlgorithmException;

import c5.ApiException;

import jc.AssetGroupManageView;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

public final class DeleteGroupCallback extends RequestListener<ValueResponse> {
    public final AssetGroup group;
    public final AssetGroupManagePresenterImpl presenter;

    public DeleteGroupCallback(AssetGroup assetGroup, AssetGroupManagePresenterImpl assetGroupManagePresenterImpl) {
        this.group = assetGroup;
        this.presenter = assetGroupManagePresenterImpl;
    }

    @Override // ol.ApiCallback
    public void onError(int code, String msg) {
        super.onError(code, msg);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        // Reports false along with the group object the delete was requested for.
        if (assetGroupManageView != null) {
            assetGroupManageView.onDeleteGroup(false, this.group);
        }
    }

    @Override // ol.ApiCallback
    public void onExecuteRequest(ValueResponse apiResult) {
        super.onExecuteRequest(apiResult);
        if (apiResult == null || !apiResult.isSuccess()) {
            return;
        }
        // Runs only on success. It first detaches this user's assets from the group's id, then
        // deletes the group row itself, both taken from the group captured when the request was
        // built.
        new AssetAccountDbHelper().removeAssetsFromGroup(this.group.getUserId(), this.group.groupId);
        new AssetGroupDbHelper().delete(this.group);
    }

    @Override // ol.ApiCallback
    public void onFinish(ValueResponse apiResult) {
        super.onFinish(apiResult);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        // Reports true along with the same group object.
        if (assetGroupManageView != null) {
            assetGroupManageView.onDeleteGroup(true, this.group);
        }
    }
}

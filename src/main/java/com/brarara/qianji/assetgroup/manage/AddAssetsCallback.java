/*
 * Handles the server's answer to adding assets to a group for AssetGroupManagePresenterImpl. A
 * successful answer is mirrored into the local asset table. The outcome is reported through the
 * presenter's view, which is checked for null on every call.
 */
package com.brarara.qianji.assetgroup.manage;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.model.AssetGroup;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import c5.ApiException;

import jc.AssetGroupManageView;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

import kotlin.jvm.internal.Intrinsics;

public final class AddAssetsCallback extends RequestListener<ValueResponse> {
    /**
     * Size of the group's sub-list when the request was built, 0 if there was no sub-list. It is
     * passed unchanged to the database helper.
     */
    public final int assetCount;
    public final List<Long> assetIds;
    public final AssetGroup group;
    public final AssetGroupManagePresenterImpl presenter;

    public AddAssetsCallback(AssetGroup assetGroup, int assetCount, List<Long> list, AssetGroupManagePresenterImpl assetGroupManagePresenterImpl) {
        this.group = assetGroup;
        this.assetCount = assetCount;
        this.assetIds = list;
        this.presenter = assetGroupManagePresenterImpl;
    }

    @Override // ol.ApiCallback
    public void onError(int code, String msg) {
        super.onError(code, msg);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        if (assetGroupManageView != null) {
            String groupId = this.group.groupId;
            Intrinsics.checkNotNullExpressionValue(groupId, "groupId");
            assetGroupManageView.onAddAssetsToGroup(false, groupId);
        }
    }

    @Override // ol.ApiCallback
    public void onExecuteRequest(ValueResponse apiResult) {
        super.onExecuteRequest(apiResult);
        if (apiResult == null || !apiResult.isSuccess()) {
            return;
        }
        new AssetAccountDbHelper().addAssetsToGroup(this.group.groupId, this.assetCount, this.assetIds);
    }

    @Override // ol.ApiCallback
    public void onFinish(ValueResponse apiResult) {
        super.onFinish(apiResult);
        AssetGroupManageView assetGroupManageView = this.presenter.getView();
        if (assetGroupManageView != null) {
            String groupId = this.group.groupId;
            Intrinsics.checkNotNullExpressionValue(groupId, "groupId");
            assetGroupManageView.onAddAssetsToGroup(true, groupId);
        }
    }
}

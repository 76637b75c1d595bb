/*
 * Handles the response to the reset request that AssetLineAct.resetSnapshots sends, holding the
 * activity and the ids that were sent. A successful response deletes those snapshots from local
 * storage by primary key, and an error only stops the reset spinner. onFinish stops the spinner,
 * leaves edit mode, broadcasts a refresh and reloads the window.
 */
package com.brarara.qianji.assetrecord.assetline;

import com.brarara.qianji.broadcast.BroadcastSender;

import com.brarara.qianji.data.db.dbhelper.AssetSnapshotDbHelper;
import com.brarara.qianji.ui.base.view.ProgressButton;

import c5.ApiException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

import app.ui.dialog.ViewAnimUtils;

public final class ResetCallback extends RequestListener<ValueResponse> {
    public final AssetLineAct activity;
    /**
     * Ids of the manual snapshots sent to the server, reused for the local delete.
     */
    public final ArrayList<String> list;

    public ResetCallback(ArrayList<String> arrayList, AssetLineAct assetLineAct) {
        this.list = arrayList;
        this.activity = assetLineAct;
    }

    @Override
    public void onExecuteRequest(ValueResponse apiResult) {
        super.onExecuteRequest(apiResult);
        if (apiResult == null || !apiResult.isSuccess()) {
            return;
        }
        new AssetSnapshotDbHelper().deleteListByPK(this.list);
    }

    @Override
    public void onError(int code, String message) {
        super.onError(code, message);
        ProgressButton progressButton = this.activity.resetButton;
        Intrinsics.checkNotNull(progressButton);
        progressButton.stopProgress();
    }

    @Override
    public void onFinish(ValueResponse apiResult) {
        super.onFinish(apiResult);
        ProgressButton progressButton = this.activity.resetButton;
        Intrinsics.checkNotNull(progressButton);
        progressButton.stopProgress();
        this.activity.adapter.setInEditMode(false);
        ViewAnimUtils.hideViewToBottomFast(this.activity.editBar);
        ViewAnimUtils.showViewFromBottomFast(this.activity.normalBar);
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.assetline.refresh");
        // The reload refills the list from the presenter, so reset entries disappear from the
        // display.
        this.activity.reloadData();
    }
}

/*
 * Callbacks a submit screen receives: forwarded activity results, setup for adding a given asset
 * type or editing an existing account, and the submit outcome.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.content.Intent;

import com.brarara.arc.mvp.base.MvpView;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.data.model.AssetAccount;

public interface AssetSubmitView<P extends AssetSubmitView2> extends MvpView<P> {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAdd(AssetType assetType);

    void onEdit(AssetAccount assetAccount);

    void onSubmitFinished(boolean success, AssetAccount assetAccount);
}

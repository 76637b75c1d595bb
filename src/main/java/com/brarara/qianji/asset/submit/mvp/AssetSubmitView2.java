/*
 * Declares the operations that the add and edit types share: loading an account for editing,
 * showing a chosen asset type, and submitting an account together with a JSONObject and an
 * associateToBills flag.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.Presenter;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.data.model.AssetAccount;

import org.json.JSONObject;

interface AssetSubmitView2<V extends AssetSubmitView> extends Presenter<V> {
    void onEdit(AssetAccount assetAccount);

    void showAssetType(AssetType assetType);

    void submitAsset(AssetAccount assetAccount, JSONObject jSONObject, boolean associateToBills);
}

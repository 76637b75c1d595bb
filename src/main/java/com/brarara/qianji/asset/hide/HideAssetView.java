/*
 * Callbacks the hidden-asset presenter uses to deliver the asset list, flagged as local or not,
 * and the outcome of hideAsset for one asset.
 */
package com.brarara.qianji.asset.hide;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

public interface HideAssetView extends XView {

    void onGetList(List<? extends AssetAccount> assetAccounts, boolean isLocalData);

    void onHide(AssetAccount assetAccount, boolean success);

}

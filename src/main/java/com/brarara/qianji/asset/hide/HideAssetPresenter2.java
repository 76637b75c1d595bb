/*
 * Presenter contract for the hidden-asset view: load the list, optionally forcing a network load,
 * and run hideAsset on one asset.
 */
package com.brarara.qianji.asset.hide;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.AssetAccount;

public interface HideAssetPresenter2 extends XPresenter<HideAssetView> {
    void loadList(boolean forceNet);

    void hideAsset(AssetAccount assetAccount);
}

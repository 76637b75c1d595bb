/*
 * Presenter contract for the asset preview screen: hide an asset, load the asset list, and save a
 * new asset order.
 */
package com.brarara.qianji.asset.account.mvp;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

interface AssetPreviewPresenter extends XPresenter<AssetPreviewView> {
    void hideAsset(AssetAccount assetAccount);

    void loadAssets(boolean updateFromApi, boolean onlyFromLocal);

    void reOrder(List<AssetListItem> list);
}

/*
 * View contract for the asset preview screen: it receives local and server asset lists, the
 * outcomes of hiding and reordering, and a load start signal.
 */
package com.brarara.qianji.asset.account.mvp;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

interface AssetPreviewView extends XView {
    void onGetAssetsFromApi(boolean success, List<AssetAccount> list);

    void onGetAssetsFromDB(List<AssetAccount> list, boolean isDbCache);

    void onHideAsset(AssetAccount assetAccount, boolean result);

    void onReOrderFinished(boolean result);

    void startLoad(boolean refresh);
}

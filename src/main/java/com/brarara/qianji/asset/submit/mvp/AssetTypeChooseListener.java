/*
 * Callback that receives the asset type picked from a list.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.qianji.asset.model.AssetType;

public interface AssetTypeChooseListener {
    void onChoosed(AssetType assetType);
}

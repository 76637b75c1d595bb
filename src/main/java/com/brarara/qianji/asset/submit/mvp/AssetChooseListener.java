/*
 * Callback contract that reports which asset account was picked, and the sheet fragment it was
 * picked from.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.qianji.data.model.AssetAccount;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

public interface AssetChooseListener {
    void onChooseAsset(BaseSheetFragment baseSheetFragment, AssetAccount assetAccount);
}

/*
 * Calls a chooser view must accept: receiving a list of accounts with two flags, receiving an
 * account picked through the add flow, and setting its title.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.content.Context;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

public interface ChooseAssetView extends XView {
    Context getContext();

    void onGetAssets(List<AssetAccount> list, boolean listFlag, boolean allowEmpty);

    void onSelectAssetByAdd(AssetAccount assetAccount);

    void setTitle(int titleRes);
}
